/*
 * Bridges this module to the encryptor library: reads, presence checks and destroy go to the
 * injected Encryptor instance, while encryption and key generation call the static Operation
 * helpers without that instance. Status is translated from Encryptor.Status into EncryptionStatus.
 */
package com.dalronor.encryption

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import com.dalronor.encryptor.Encryptor
import com.dalronor.encryptor.Operation

import javax.crypto.SecretKey

internal class EncryptorDataSourceImpl(
    private val encryptor: Encryptor
) : EncryptorDataSource {

    override fun getData(alias: String): MutableLiveData<String> {
        return encryptor.getData(alias)
    }

    override fun <T> getObject(alias: String, clazz: Class<T>): MutableLiveData<T> {
        return encryptor.getObject(alias, clazz)
    }

    override fun contains(alias: String): LiveData<Boolean> {
        return encryptor.contains(alias)
    }

    override fun encrypt(
        alias: String,
        data: String,
        secretKey: SecretKey
    ): EncryptedMessageWrapper {
        // The result is wrapped so callers see only the wrapper's iv, cipher text and tag.
        val encryptedMessage = Operation.encrypt(alias, data, secretKey)
        return EncryptedMessageWrapperImpl(encryptedMessage)
    }

    override fun generateSecretKey(): SecretKey {
        return Operation.generateSecretKey()
    }

    override fun destroy() {
        encryptor.destroy()
    }

    // Maps the encryptor's own status type onto this module's status type
    override val status: LiveData<EncryptionStatus>
        get() = encryptor.status.map {
            // Each status read creates a new mapped LiveData that emits only while it has an
            // active observer; Fail keeps its message.
            when (it) {
                is Encryptor.Status.Fail -> EncryptionStatus.Fail(it.message)
                Encryptor.Status.Loading -> EncryptionStatus.Loading
                Encryptor.Status.Success -> EncryptionStatus.Success
                Encryptor.Status.Destroyed -> EncryptionStatus.Destroyed
            }
        }
}
