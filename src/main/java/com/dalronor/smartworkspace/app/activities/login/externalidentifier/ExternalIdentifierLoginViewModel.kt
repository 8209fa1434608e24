/*
 * Runs a login with an external identifier for a screen. It checks the input and the network, then
 * logs in on the view model's scope while showing progress. Outcomes reach the screen as one-shot
 * events: a string resource for each error, and Successful once the login works, followed by
 * device token registration.
 */
package com.dalronor.smartworkspace.app.activities.login.externalidentifier

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.core.provider.ConnectivityProvider
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.util.Event
import de.spardab.hallobloko.R
import kotlinx.coroutines.launch

class ExternalIdentifierLoginViewModel(
    private val userManager: UserManager,
    private val connectivityProvider: ConnectivityProvider,
    private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase
) : ViewModel() {

    enum class State { Successful }

    private val mutableShowProgress = MutableLiveData(false)
    val showProgress: LiveData<Boolean> = mutableShowProgress

    private val mutableShowError = MutableLiveData<Event<Int>>()
    val showError: LiveData<Event<Int>> = mutableShowError

    private val mutableState = MutableLiveData<Event<State>>()
    val state: LiveData<Event<State>> = mutableState

    fun externalLogin(identifier: String) {
        when {
            // While a login is in progress, further calls are ignored. The checks run in order;
            // for example, a blank identifier with no network shows the empty-field error.
            mutableShowProgress.value == true -> return
            identifier.isBlank() -> mutableShowError.value = Event(R.string.login_error_empty_field)
            !connectivityProvider.isNetworkAvailable() -> mutableShowError.value = Event(R.string.login_error_no_network)
            else -> viewModelScope.launch {
                mutableShowProgress.value = true
                // The identifier is trimmed first, so " x " logs in with x.
                userManager.externalTokenLogin(identifier.trim()).onSuccess {
                    mutableState.value = Event(State.Successful)
                    registerFirebaseDeviceTokenUseCase.execute()
                }.onError {
                    mutableShowError.value = Event(R.string.login_error_failed)
                }
                mutableShowProgress.value = false
            }
        }
    }
}
