/*
 * Checks the typed credentials first, then runs the SDK's username and password login in
 * viewModelScope while showProgress is true. Empty fields, no network and a failed login each set
 * error to a string resource. A success only starts the push-token registration; the screen
 * changes elsewhere, from the user's status. While a login runs, further calls are dropped.
 */
package com.dalronor.smartworkspace.app.activities.login.internal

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

/**
 * Username and password login. On success the user's status turns Ready, which takes the main
 * screen to the tabs.
 */
class UsernameViewModel(
    private val userManager: UserManager,
    private val connectivityProvider: ConnectivityProvider,
    private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase
) : ViewModel() {

    private val mutableShowProgress = MutableLiveData(false)
    val showProgress: LiveData<Boolean> = mutableShowProgress

    /** The error's string resource, or null when none shows. */
    private val mutableError = MutableLiveData<Int?>()
    val error: LiveData<Int?> = mutableError

    fun login(username: String, password: String) {
        mutableError.value = when {
            // This return leaves login altogether, so a second tap during a login neither clears
            // nor replaces the current error.
            mutableShowProgress.value == true -> return
            // A username of only spaces counts as empty, but a password of spaces passes and is
            // sent as typed.
            username.isBlank() || password.isEmpty() -> R.string.login_error_empty_field
            !connectivityProvider.isNetworkAvailable() -> R.string.login_error_no_network
            else -> null
        }
        // A null from the when clears an earlier error, and only then does the request start.
        if (mutableError.value != null) return
        viewModelScope.launch {
            // viewModelScope runs on Dispatchers.Main.immediate, so this is set before login
            // returns and the guard above already sees it on the next tap.
            mutableShowProgress.value = true
            userManager.usernamePasswordLogin(username.trim(), password)
                .onSuccess { registerFirebaseDeviceTokenUseCase.execute() }
                .onError { mutableError.value = R.string.login_error_failed }
            // Reached after either onSuccess or onError, so the progress hides in both cases.
            mutableShowProgress.value = false
        }
    }
}
