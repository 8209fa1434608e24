package com.dalronor.smartspaces.domain.internal

import com.dalronor.response.Result
import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.security.internal.KeyType
import com.dalronor.smartspaces.domain.Base64
import com.dalronor.smartspaces.domain.Encrypted

/**
 * All three values are Base64: the AES key and IV RSA encrypted with the device's public key, and
 * the data AES encrypted with them; the data decrypts to UTF-8 text.
 */
internal class DecryptorImpl(
    private val decryptWithRsaUseCase: DecryptWithRsaUseCase,
    private val decryptWithAesUseCase: DecryptWithAesUseCase
) : Decryptor {
    override suspend fun decrypt(data: Encrypted, iv: Encrypted, key: Encrypted): Result<String> {
        val plainKey = when (val result = decryptWithRsaUseCase.execute(Base64(key.value).decode(), KeyType.Private)) {
            is Result.Error -> return result
            is Result.Success -> result.data
        }
        val plainIv = when (val result = decryptWithRsaUseCase.execute(Base64(iv.value).decode(), KeyType.Private)) {
            is Result.Error -> return result
            is Result.Success -> result.data
        }
        return decryptWithAesUseCase.execute(Base64(data.value).decode(), plainKey, plainIv)
            .mapData { String(it, Charsets.UTF_8) }
    }
}
