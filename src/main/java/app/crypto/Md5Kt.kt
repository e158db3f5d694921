/*
 * Exposes MD5 hex hashing as a String extension via HashUtil.
 */
package app.crypto

fun String.md5(): String = HashUtil.md5Hex(this)
