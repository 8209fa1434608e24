/*
 * Loads the stored Tapkey credentials from the repository, decrypts their access token with the
 * same record's cipher IV and key, and wraps the plaintext as a TapkeyAccessToken.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.internal.Decryptor

internal class GetTapkeyAccessTokenImpl(
    private val accessPointRepository: AccessPointRepository,
    private val decryptor: Decryptor,
) : GetTapkeyAccessToken {
    override suspend fun execute(): Result<TapkeyAccessToken> {
        // A repository error is returned as is, so decryption never runs without credentials.
        return when (val result = accessPointRepository.getTapkeyCredentials()) {
            is Result.Success -> {
                val credentials = result.data

                // Arguments go in the order token, IV, key, all taken from one credentials record.
                decryptor
                    .decrypt(credentials.accessToken, credentials.cipherIv, credentials.cipherKey)
                    .mapData { TapkeyAccessToken(it) }
            }
            is Result.Error -> result
        }
    }
}
