/*
 * Holds the change-password form. The screen pushes the three fields in through the setters, and a
 * mediator recomputes whether the button is enabled on every edit. changePassword hides the
 * keyboard, revalidates, switches the shared state to PROCESSING (which shows the progress
 * indicator) and calls the user manager in viewModelScope. Success moves to SUCCESS and emits a
 * one-off event. Failure shows the exception message and returns to AWAITING_USER.
 */
package com.dalronor.smartworkspace.app.screens.password

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.util.Event
import de.spardab.hallobloko.R
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val userManager: UserManager,
    private val resources: Resources
) : ViewModel() {

    /**
     * Written only by setError, each message wrapped in a new Event.
     */
    private val _errorMessage: MediatorLiveData<Event<String>> = MediatorLiveData()
    val errorMessage: LiveData<Event<String>> = _errorMessage

    private val _onHideKeyboard: MutableLiveData<Event<Unit>> = MutableLiveData()
    val onHideKeyboard: LiveData<Event<Unit>> = _onHideKeyboard

    private val _onPasswordChangeSuccessful: MutableLiveData<Event<Unit>> = MutableLiveData()
    val onPasswordChangeSuccessful: LiveData<Event<Unit>> = _onPasswordChangeSuccessful

    private val _currentPassword: MutableLiveData<String> = MutableLiveData("")
    private val _newPassword: MutableLiveData<String> = MutableLiveData("")
    private val _newPasswordConfirmation: MutableLiveData<String> = MutableLiveData("")

    fun setCurrentPassword(currentPassword: String) {
        _currentPassword.value = currentPassword
    }

    fun setNewPassword(newPassword: String) {
        _newPassword.value = newPassword
    }

    fun setNewPasswordConfirmation(newPasswordConfirmation: String) {
        _newPasswordConfirmation.value = newPasswordConfirmation
    }

    enum class State { AWAITING_USER, PROCESSING, SUCCESS }

    /**
     * Must come before progressIndicatorVisibility, whose initializer maps _state at construction,
     * because Kotlin runs property initializers top to bottom.
     */
    private val _state = initState()

    val isPasswordChangeButtonEnabled: LiveData<Boolean> = initIsChangePasswordButtonEnabled()

    val progressIndicatorVisibility: LiveData<Boolean> = initBlockVisibility()

    private fun initBlockVisibility(): LiveData<Boolean> = _state.map { it == State.PROCESSING }

    private fun initIsChangePasswordButtonEnabled(): LiveData<Boolean> {
        return MediatorLiveData<Boolean>().apply {
            // One observer serves all three sources and rereads every field, so the result always
            // reflects the whole form. It recomputes only while the button state is observed.
            val onChange = Observer<String> {
                val currentPassword = _currentPassword.value ?: ""
                val newPassword = _newPassword.value ?: ""
                val newPasswordConfirmation = _newPasswordConfirmation.value ?: ""
                this.value = isValidInput(currentPassword, newPassword, newPasswordConfirmation)
            }

            addSource(_currentPassword, onChange)
            addSource(_newPassword, onChange)
            addSource(_newPasswordConfirmation, onChange)
        }
    }

    private fun initState(): MediatorLiveData<State> = MediatorLiveData<State>().apply {
        value = State.AWAITING_USER
    }

    // Any input check puts the screen back into the awaiting-user state.
    private fun isValidInput(
        currentPassword: String,
        newPassword: String,
        newPasswordConfirmation: String
    ): Boolean {
        if (_state.value != State.AWAITING_USER) {
            _state.value = State.AWAITING_USER
        }
        // Current and new passwords need at least three characters, and the confirmation must
        // equal the new one. For example, "abc", "xyz", "xyz" passes, "abc", "xy", "xy" fails on
        // length, and "abc", "xyz", "xyq" fails on the mismatch.
        return currentPassword.isNotBlank() && currentPassword.length > 2 &&
            newPassword.isNotBlank() && newPassword.length > 2 &&
            newPasswordConfirmation.isNotBlank() && newPassword == newPasswordConfirmation
    }

    fun onChangePasswordFailed(e: Throwable) {
        // A throwable without a message resets the state but shows no error.
        e.message?.let { setError(it) }
        _state.value = State.AWAITING_USER
    }

    fun onChangePasswordSuccess() {
        _state.value = State.SUCCESS
        _onPasswordChangeSuccessful.value = Event(Unit)
    }

    private fun setError(message: String) {
        _errorMessage.value = Event(message)
    }

    fun changePassword() {
        // Fires before validation, so the keyboard closes even when input is rejected.
        _onHideKeyboard.value = Event(Unit)
        val currentPassword = _currentPassword.value ?: ""
        val newPassword = _newPassword.value ?: ""
        val newPasswordConfirmation = _newPasswordConfirmation.value ?: ""
        if (!isValidInput(currentPassword, newPassword, newPasswordConfirmation)) {
            // Every rejection shows this same message, including too-short passwords.
            setError(resources.getString(R.string.label_password_no_match))
            return
        }
        // Set after isValidInput, which forces AWAITING_USER; setting it earlier would be
        // overwritten at once.
        _state.value = State.PROCESSING
        viewModelScope.launch {
            userManager.changePassword(currentPassword, newPassword)
                .onSuccess { onChangePasswordSuccess() }
                .onError { onChangePasswordFailed(it) }
        }
    }
}
