/*
 * Wraps a string's UTF-8 bytes in a DesKey, declaring lookup exceptions for Java callers.
 */
package app.crypto

import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

val String.DES: DesKey
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    get() = DesKey(this.toByteArray(Charsets.UTF_8))
