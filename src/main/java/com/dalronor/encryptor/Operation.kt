package com.dalronor.encryptor

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-256-GCM with a random 12-byte IV per message and a 16-byte tag.
 */
object Operation {

    internal const val IV_SIZE = 12
    internal const val TAG_SIZE = 16
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    private val random = SecureRandom()

    fun generateSecretKey(): SecretKey =
        KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

    fun encrypt(alias: String, data: String, key: SecretKey): EncryptedMessage {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_SIZE * 8, iv))
        cipher.updateAAD(alias.toByteArray())
        // The JCE appends the tag to the cipher text.
        val out = cipher.doFinal(data.toByteArray())
        return EncryptedMessage(
            alias,
            iv,
            out.copyOfRange(0, out.size - TAG_SIZE),
            out.copyOfRange(out.size - TAG_SIZE, out.size)
        )
    }

    /**
     * Throws a GeneralSecurityException when the key, alias or any byte does not match.
     */
    fun decrypt(message: EncryptedMessage, key: SecretKey): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_SIZE * 8, message.iv))
        cipher.updateAAD(message.alias.toByteArray())
        return String(cipher.doFinal(message.cipherText + message.tag))
    }
}
