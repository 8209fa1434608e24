/*
 * Contract for decrypting bytes with AES using a key and IV the caller supplies.
 */
package com.dalronor.security.internal

import com.dalronor.response.Result

interface DecryptWithAesUseCase {
    suspend fun execute(data: ByteArray, key: ByteArray, iv: ByteArray): Result<ByteArray>
}
