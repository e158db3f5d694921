/*
 * Logs at info level; a null receiver string is logged as "null".
 */
package app.log

import android.util.Log

fun String?.info(
    tag: String,
) = Log.i(tag, this ?: "null")

fun Throwable.infoThrowable(
    tag: String,
    msg: String,
) = Log.i(tag, msg, this)
