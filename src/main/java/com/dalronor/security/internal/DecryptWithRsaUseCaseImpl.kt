/*
 * Decrypts RSA data with PKCS1 padding on a background dispatcher, using the public or private key
 * from KeyRepository by KeyType, and returns the plaintext or the exception as a Result.
 */
package com.dalronor.security.internal

import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import java.security.Key
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DecryptWithRsaUseCaseImpl(private val keyRepository: KeyRepository) : DecryptWithRsaUseCase {

    /**
     * The when covers the sealed KeyType exhaustively, so a new subtype must also be handled here.
     */
    private suspend fun getKey(keyType: KeyType): Key {
        return when (keyType) {
            KeyType.Public -> {
                keyRepository.getPublicKey()
            }
            KeyType.Private -> {
                keyRepository.getPrivateKey()
            }
        }
    }

    override suspend fun execute(byteArray: ByteArray, keyType: KeyType): Result<ByteArray> {
        return withContext(Dispatchers.background) {
            try {
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                // The key is fetched inside try, so a failure in the repository also becomes
                // Result.Error.
                val key = getKey(keyType)
                cipher.init(Cipher.DECRYPT_MODE, key)
                val plainText = cipher.doFinal(byteArray)
                Result.Success(plainText)
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
    }
}
