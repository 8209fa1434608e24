package com.dalronor.encryptor

/**
 * One AES-GCM encrypted value. [alias] names the value and is bound to it as associated data, so
 * a message only decrypts under the alias it was encrypted for.
 */
class EncryptedMessage(
    val alias: String,
    val iv: ByteArray,
    val cipherText: ByteArray,
    val tag: ByteArray
) {
    /** iv, cipherText and tag in one array, the form an Encryptor stores. */
    val data: ByteArray get() = iv + cipherText + tag

    internal companion object {
        fun fromData(alias: String, data: ByteArray) = EncryptedMessage(
            alias,
            data.copyOfRange(0, Operation.IV_SIZE),
            data.copyOfRange(Operation.IV_SIZE, data.size - Operation.TAG_SIZE),
            data.copyOfRange(data.size - Operation.TAG_SIZE, data.size)
        )
    }
}
