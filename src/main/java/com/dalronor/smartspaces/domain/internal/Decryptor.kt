package com.dalronor.smartspaces.domain.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.Encrypted

/** Decrypts what the backend encrypted for this device. */
internal interface Decryptor {
    suspend fun decrypt(data: Encrypted, iv: Encrypted, key: Encrypted): Result<String>
}
