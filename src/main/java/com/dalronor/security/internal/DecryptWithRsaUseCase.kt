/*
 * Contract for RSA decryption with a key chosen by KeyType.
 */
package com.dalronor.security.internal

import com.dalronor.response.Result

interface DecryptWithRsaUseCase {
    suspend fun execute(byteArray: ByteArray, keyType: KeyType): Result<ByteArray>
}
