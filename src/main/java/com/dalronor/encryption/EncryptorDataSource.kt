package com.dalronor.encryption

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import javax.crypto.SecretKey

/**
 * The encrypted store as EncryptionRepository sees it; EncryptorDataSourceImpl backs it with an
 * Encryptor.
 */
internal interface EncryptorDataSource {

    fun getData(alias: String): MutableLiveData<String>

    fun <T> getObject(alias: String, clazz: Class<T>): MutableLiveData<T>

    fun contains(alias: String): LiveData<Boolean>

    fun encrypt(alias: String, data: String, secretKey: SecretKey): EncryptedMessageWrapper

    fun generateSecretKey(): SecretKey

    fun destroy()

    val status: LiveData<EncryptionStatus>
}
