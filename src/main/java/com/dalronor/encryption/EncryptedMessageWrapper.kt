package com.dalronor.encryption

/**
 * The parts of an AES-GCM encrypted message a caller may keep: IV, cipher text and tag.
 */
internal interface EncryptedMessageWrapper {
    val iv: ByteArray
    val cipherText: ByteArray
    val tag: ByteArray
}
