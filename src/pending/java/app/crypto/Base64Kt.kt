/*
 * Wraps a string's UTF-8 bytes or a byte array in Base64Data.
 */
package app.crypto

val String.BASE64: Base64Data
    get() {
        return Base64Data(this.toByteArray())
    }

val ByteArray.BASE64: Base64Data
    get() {
        return Base64Data(this)
    }
