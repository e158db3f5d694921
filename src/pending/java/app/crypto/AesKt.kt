/*
 * Wraps a string's UTF-8 bytes in an AesKey, declaring lookup exceptions for Java callers.
 */
package app.crypto

import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

val String.AES: AesKey
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    get() = AesKey(this.toByteArray(Charsets.UTF_8))
