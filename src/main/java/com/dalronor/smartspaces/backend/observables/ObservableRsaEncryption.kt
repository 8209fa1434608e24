package com.dalronor.smartspaces.backend.observables

import android.util.Base64
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The device's RSA key pair (2048 bit). It is made once and kept in the encrypted store under
 * "rsa_key_pair", so it goes with the rest of that store when a logout destroys it. The public key
 * is what the device registers with the backend.
 */
class ObservableRsaEncryption internal constructor(
    private val encryptionRepository: EncryptionRepository,
    private val gson: Gson
) {

    private val mutex = Mutex()
    private var keyPair: KeyPair? = null

    suspend fun keyPair(): KeyPair = mutex.withLock {
        keyPair ?: withContext(Dispatchers.background) { loadOrCreate() }.also { keyPair = it }
    }

    suspend fun publicKey(): PublicKey = keyPair().public

    suspend fun privateKey(): PrivateKey = keyPair().private

    /**
     * The payload's JSON encrypted with the private key (RSA/ECB/PKCS1Padding), so only the holder
     * of this key pair can have made it; Base64 with [flag].
     */
    internal suspend fun encrypt(payload: EncryptedPayload, flag: Base64FlagType): String {
        val privateKey = privateKey()
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, privateKey)
        return Base64.encodeToString(cipher.doFinal(gson.toJson(payload).toByteArray()), flag.value)
    }

    private fun loadOrCreate(): KeyPair {
        val stored = encryptionRepository.getData(ALIAS)
        stored.value?.let { text ->
            val keys = gson.fromJson(text, StoredKeyPair::class.java)
            val keyFactory = KeyFactory.getInstance("RSA")
            return KeyPair(
                keyFactory.generatePublic(X509EncodedKeySpec(Base64.decode(keys.publicKey, Base64.NO_WRAP))),
                keyFactory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(keys.privateKey, Base64.NO_WRAP)))
            )
        }
        val created = KeyPairGenerator.getInstance("RSA").apply { initialize(KEY_SIZE) }.generateKeyPair()
        val keys = StoredKeyPair(
            Base64.encodeToString(created.public.encoded, Base64.NO_WRAP),
            Base64.encodeToString(created.private.encoded, Base64.NO_WRAP)
        )
        // Written through the store's LiveData, which takes posted values on the main thread.
        stored.postValue(gson.toJson(keys))
        return created
    }

    private class StoredKeyPair(
        @SerializedName("public_key") val publicKey: String,
        @SerializedName("private_key") val privateKey: String
    )

    private companion object {
        const val ALIAS = "rsa_key_pair"
        const val KEY_SIZE = 2048
    }
}
