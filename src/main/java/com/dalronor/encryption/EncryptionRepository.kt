/*
 * Declares the module's encryption API: alias-based reads and presence checks as LiveData,
 * encryption with a caller-given key, key generation, teardown and a status stream.
 */
package com.dalronor.encryption

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import javax.crypto.SecretKey

internal interface EncryptionRepository {

    fun getData(alias: String): MutableLiveData<String>

    fun <T> getObject(alias: String, clazz: Class<T>): MutableLiveData<T>

    fun contains(alias: String): LiveData<Boolean>

    fun encrypt(alias: String, data: String, secretKey: SecretKey): EncryptedMessageWrapper

    fun generateSecretKey(): SecretKey

    fun destroy()

    val status: LiveData<EncryptionStatus>
}
