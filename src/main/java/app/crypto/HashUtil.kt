/*
 * Returns the MD5 digest of a string's UTF-8 bytes as hex.
 */
package app.crypto

import java.math.BigInteger
import java.security.MessageDigest

object HashUtil {
    fun md5Hex(string: String):String {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(string.toByteArray())
        val bigInteger = BigInteger(1, bytes)
        // Pads back leading zeros BigInteger drops, fixing width at 32.
        return bigInteger.toString(16).padStart(32, '0')
    }
}
