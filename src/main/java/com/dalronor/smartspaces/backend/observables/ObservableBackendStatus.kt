package com.dalronor.smartspaces.backend.observables

import android.content.SharedPreferences
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.encryption.EncryptionStatus.Destroyed
import com.dalronor.encryption.EncryptionStatus.Fail
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.backend.BackendStatus
import com.dalronor.smartspaces.backend.BackendStatus.EncryptionFailed
import com.dalronor.smartspaces.backend.BackendStatus.ForceLogout
import com.dalronor.smartspaces.backend.BackendStatus.Initializing
import com.dalronor.smartspaces.backend.BackendStatus.LoginFailed
import com.dalronor.smartspaces.backend.BackendStatus.NotLoggedIn
import com.dalronor.smartspaces.backend.BackendStatus.Ready
import timber.log.Timber

internal class ObservableBackendStatus(
  private val sharedPreferences: SharedPreferences,
  private val encryptionRepository: EncryptionRepository,
  val observableAuthToken: ObservableAuthToken,
  private val observableUser: ObservableUser,
  private val observableAppSettings: ObservableAppSettings
) {

  private val mutableData = MutableObservableData<BackendStatus>()

  val data: ObservableData<BackendStatus> = mutableData

  init {
    // The initial status is set first, so the observers below can overwrite it.
    initialStatus()
    observeEncryptionFail()
    observeReady()
  }

  private fun initialStatus() {
    // The flag is stored only after reaching Ready. A device that was ready once restarts as
    // Initializing rather than NotLoggedIn. A logout empties the encrypted store, so a flag without
    // a stored token is left over from before a logout and is cleared.
    val initialized = sharedPreferences.getBoolean("is_initialized", false)
    mutableData.value = if (initialized && encryptionRepository.contains("auth_token").value == true) {
      Initializing
    } else {
      if (initialized) clearInitialized()
      NotLoggedIn
    }
  }

  private fun clearInitialized() {
    sharedPreferences.edit().remove("is_initialized").apply()
  }

  private fun observeEncryptionFail() {
    encryptionRepository.status.observeForever {
      // Logout destroys the encrypted store: the user is logged out and a later login must not be
      // taken for "already logged in". Any other status leaves the backend status unchanged.
      when(it) {
        is Fail -> mutableData.value = EncryptionFailed(it.message)
        Destroyed -> {
          clearInitialized()
          mutableData.value = NotLoggedIn
        }
        else -> Unit
      }
    }
  }

  private fun observeReady() {
    // Ready needs a token, then a user, then settings. Each inner observation starts only when the
    // outer one emits a non-null value.
    observableAuthToken.observeNotNull {
      observableUser.userObserveNotNull {
        observableAppSettings.settingsObserveNotNull {
          Timber.i("AuthToken, UserDevice, User and Settings loaded. Backend status = READY")
          sharedPreferences.edit().putBoolean("is_initialized", true).apply()
          mutableData.value = Ready
        }
      }
    }
  }

  fun alreadyLoggedIn(): Boolean {
    // Initializing counts as logged in alongside Ready.
    return mutableData.value is Initializing || mutableData.value is Ready
  }

  fun initializing() {
    mutableData.value = Initializing
  }

  fun onForceLogout(message: String) {
    Timber.i("Force Logout: $message")
    mutableData.value = ForceLogout(message)
  }

  fun onLoginFail(message: String) {
    mutableData.value = LoginFailed(message)
  }
}
