/*
 * Logs strings and throwables at info level under a given tag.
 */
package app.log2

import android.util.Log

fun String?.logInfo(tag: String) = Log.i(tag, this ?: "null")

fun Throwable.logThrowable(tag: String, msg: String) = Log.i(tag, msg, this)
