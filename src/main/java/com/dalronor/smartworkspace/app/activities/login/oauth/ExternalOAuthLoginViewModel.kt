/*
 * Runs one OAuth login at a time from a redirect URI through the user manager and reports the
 * outcome as one-shot events. On success it emits a success event, then registers the device
 * token. On failure it emits the error message, or a fallback text if there is none. The atomic
 * flag is reset in both cases, so a later call can start another login.
 */
package com.dalronor.smartworkspace.app.activities.login.oauth

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.util.Event
import de.spardab.hallobloko.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import timber.log.Timber

class ExternalOAuthLoginViewModel(private val userManager: UserManager, resources: Resources, private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase) : ViewModel() {

    private val isLoggingIn = AtomicBoolean(false)
    private val cancellation = MutableLiveData<Boolean>()

    private val _errorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>> = _errorMessage

    private val _onSuccess = MutableLiveData<Event<Unit>>()
    val onSuccess: LiveData<Event<Unit>> = _onSuccess

    /**
     * Resolved once at construction, so the fallback text is ready without keeping a reference to
     * resources.
     */
    private val unknownError = resources.getString(R.string.unknown_error)

    private fun registerFirebaseDeviceToken() {
        registerFirebaseDeviceTokenUseCase.execute()
    }

    fun login(redirectUri: String) {
        // Only the call that flips false to true launches a login; calls made while one is in
        // flight are ignored.
        if (isLoggingIn.compareAndSet(false, true)) {
            viewModelScope.launch {
                val result = userManager.oAuthLogin(
                    redirectUri = redirectUri
                )
                result.onSuccess {
                    isLoggingIn.set(false)
                    _onSuccess.value = Event(Unit)
                    registerFirebaseDeviceToken()
                }.onError {
                    isLoggingIn.set(false)
                    _errorMessage.postValue(Event(it.message ?: unknownError))
                    Timber.e(it)
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        cancellation.value = true
    }
}
