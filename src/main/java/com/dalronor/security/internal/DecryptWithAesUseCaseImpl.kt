/*
 * Decrypts AES-CBC ciphertext with PKCS5 padding on a background dispatcher and returns either the
 * plaintext or the exception as a Result.
 */
package com.dalronor.security.internal

import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DecryptWithAesUseCaseImpl : DecryptWithAesUseCase {

    override suspend fun execute(data: ByteArray, key: ByteArray, iv: ByteArray): Result<ByteArray> {
        return withContext(Dispatchers.background) {
            try {
                val secretKey = SecretKeySpec(key, "AES")
                // CBC needs a 16-byte IV, the AES block size; any other length makes init fail.
                val ivParameterSpec = IvParameterSpec(iv)
                val cipher = Cipher.getInstance("AES_256/CBC/PKCS5Padding")
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)
                val plainText = cipher.doFinal(data)
                Result.Success(plainText)
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
    }
}
