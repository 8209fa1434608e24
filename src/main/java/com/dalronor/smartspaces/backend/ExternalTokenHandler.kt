package com.dalronor.smartspaces.backend

import androidx.lifecycle.Observer
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.MutableObservableData
import com.dalronor.smartspaces.backend.model.AuthToken

/**
 * Checks a token from an external identity provider before it is exchanged: it must not be blank
 * and must not be the access token already stored (the SDK's own token is no external token).
 */
internal class ExternalTokenHandler(
    private val encryptionRepository: EncryptionRepository,
    private val token: String,
    private val response: MutableObservableData<Boolean>
) {

    /**
     * Must run on the main thread, as it observes the stored token's LiveData. The outcome is set
     * on response once the stored token has been read.
     */
    fun checkToken() {
        if (token.isBlank()) {
            response.value = false
            return
        }
        val storedToken = encryptionRepository.getObject("auth_token", AuthToken::class.java)
        storedToken.observeForever(object : Observer<AuthToken?> {
            override fun onChanged(value: AuthToken?) {
                storedToken.removeObserver(this)
                response.value = value?.accessToken != token
            }
        })
    }
}
