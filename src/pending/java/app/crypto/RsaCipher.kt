/*
 * Runs RSA encryption or decryption over one fixed input through a single shared Cipher.
 * Encryption takes the input as raw bytes and returns the result of BASE64.encode() as text.
 * Decryption first runs BASE64.decode() on the input and returns the plaintext as UTF-8. Keys are
 * given either as encoded text (X.509 public, PKCS#8 private) or as modulus and exponent strings.
 * Every public call initialises the cipher again before doFinal, so one object can switch between
 * modes, but its calls should not run at the same time.
 */
package app.crypto

import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPrivateKeySpec
import java.security.spec.RSAPublicKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class RsaCipher(private val input: ByteArray) {

    private val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

    private fun encrypt(key: RSAPublicKey): String {
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11, for example
        // 117 bytes with a 1024-bit key; longer input makes doFinal throw.
        return cipher.doFinal(input).BASE64.encode().toString(Charsets.UTF_8)
    }

    private fun parsePrivateKey(privateKey: String): RSAPrivateKey {
        val kf = KeyFactory.getInstance("RSA")
        val keySpec = PKCS8EncodedKeySpec(privateKey.BASE64.decode())
        return kf.generatePrivate(keySpec) as RSAPrivateKey
    }

    private fun buildPrivateKey(modulus: String, privateExponent: String): RSAPrivateKey {
        val kf = KeyFactory.getInstance("RSA")
        // BigInteger(String) parses base 10, so both values must be decimal digit strings.
        val keySpecPrivate = RSAPrivateKeySpec(BigInteger(modulus), BigInteger(privateExponent))
        return kf.generatePrivate(keySpecPrivate) as RSAPrivateKey
    }

    private fun parsePublicKey(publicKey: String): RSAPublicKey {
        val keyFact = KeyFactory.getInstance("RSA")
        val keySpec = X509EncodedKeySpec(publicKey.BASE64.decode())
        return keyFact.generatePublic(keySpec) as RSAPublicKey
    }

    private fun buildPublicKey(modulus: String, publicExponent: String): RSAPublicKey {
        val keyFact = KeyFactory.getInstance("RSA")
        // Same decimal rule as the private key; a typical public exponent is "65537".
        val keySpecPublic = RSAPublicKeySpec(BigInteger(modulus), BigInteger(publicExponent))
        return keyFact.generatePublic(keySpecPublic) as RSAPublicKey
    }

    fun decryptWithPrivateKey(privateKey: String): String {
        return decrypt(parsePrivateKey(privateKey))
    }

    fun decryptWithModulus(modulus: String, privateExponent: String): String {
        return decrypt(buildPrivateKey(modulus, privateExponent))
    }

    /**
     * The input must be the encoded text produced by encrypt; a key that does not match normally
     * makes doFinal throw BadPaddingException.
     */
    fun decrypt(privateKey: RSAPrivateKey): String {
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return cipher.doFinal(input.BASE64.decode()).toString(Charsets.UTF_8)
    }

    fun encryptWithPublicKey(publicKey: String): String {
        return encrypt(parsePublicKey(publicKey))
    }

    fun encryptWithModulus(modulus: String, publicExponent: String): String {
        return encrypt(buildPublicKey(modulus, publicExponent))
    }

    /**
     * Needs no instance; the private key of the returned pair, cast to RSAPrivateKey, can be
     * passed straight to decrypt.
     */
    companion object KeyPairFactory {
        fun generateKeyPair(): KeyPair {
            val keyGen = KeyPairGenerator.getInstance("RSA")
            keyGen.initialize(1024)
            return keyGen.generateKeyPair()
        }
    }
}
