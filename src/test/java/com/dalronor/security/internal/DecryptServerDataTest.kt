/*
 * Checks the device's side of the server's two-layer encryption under Robolectric.
 * KeyRepositoryImpl, built by hand over an Encryptor whose Gson serializer shares one Gson with
 * ObservableRsaEncryption, supplies the public key the encryption uses. DecryptWithRsaUseCaseImpl
 * then recovers the AES key and IV with the private key, and only then can
 * DecryptWithAesUseCaseImpl recover the token, so the two use cases run in that order. A wrong IV
 * length shows that failures come back as Result.Error rather than as thrown exceptions.
 */
package com.dalronor.security.internal

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dalronor.encryption.EncryptionRepositoryImpl
import com.dalronor.encryption.EncryptorDataSourceImpl
import com.dalronor.encryptor.Encryptor
import com.dalronor.encryptor.serializer.gson.GsonSerializer
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import com.dalronor.smartspaces.backend.security.KeyRepositoryImpl
import com.google.gson.Gson
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DecryptServerDataTest {

    @Test
    fun tokenSentForTheDeviceKeyIsDecryptedWithRsaThenAes() = runBlocking {
        val gson = Gson()
        val encryptor = Encryptor.create("test-encryptor", ApplicationProvider.getApplicationContext(), GsonSerializer.create(gson))
        val keyRepository = KeyRepositoryImpl(
            ObservableRsaEncryption(EncryptionRepositoryImpl(EncryptorDataSourceImpl(encryptor)), gson)
        )

        // What the server does with the device's public key: a fresh AES-256 key and IV, each
        // RSA encrypted, and the token AES-CBC encrypted with them.
        val aesKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsa.init(Cipher.ENCRYPT_MODE, keyRepository.getPublicKey())
        // The key and the IV each get their own doFinal, giving two separate RSA ciphertexts that
        // are decrypted separately below.
        val cipherKey = rsa.doFinal(aesKey)
        val cipherIv = rsa.doFinal(iv)
        val aes = Cipher.getInstance("AES/CBC/PKCS5Padding")
        aes.init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(iv))
        // PKCS5 padding rounds the 12-byte token up to one 16-byte AES block.
        val encryptedToken = aes.doFinal("tapkey-token".toByteArray())

        val decryptWithRsa = DecryptWithRsaUseCaseImpl(keyRepository)
        // A Result other than Success fails the cast, so an RSA failure shows up as a
        // ClassCastException.
        val key = (decryptWithRsa.execute(cipherKey, KeyType.Private) as Result.Success).data
        val plainIv = (decryptWithRsa.execute(cipherIv, KeyType.Private) as Result.Success).data
        // The decrypted key and IV are passed exactly as returned, with no conversion.
        val token = DecryptWithAesUseCaseImpl().execute(encryptedToken, key, plainIv)
        assertEquals("tapkey-token", String((token as Result.Success).data))

        // A failure comes back as an Error, here an IV that is not one AES block long.
        assertTrue(DecryptWithAesUseCaseImpl().execute(encryptedToken, key, ByteArray(15)) is Result.Error)
    }
}
