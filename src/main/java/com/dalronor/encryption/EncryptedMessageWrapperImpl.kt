/*
 * Adapts an encryptor EncryptedMessage to EncryptedMessageWrapper, reading its iv, cipher text and
 * tag once, when the wrapper is constructed.
 */
package com.dalronor.encryption

import com.dalronor.encryptor.EncryptedMessage

internal class EncryptedMessageWrapperImpl(
    val encryptedMessage: EncryptedMessage
) : EncryptedMessageWrapper {

    private val data = encryptedMessage.data
    override val iv = encryptedMessage.iv
    private val alias = encryptedMessage.alias
    override val cipherText = encryptedMessage.cipherText
    override val tag = encryptedMessage.tag
}
