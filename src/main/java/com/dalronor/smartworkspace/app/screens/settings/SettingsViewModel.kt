/*
 * Backs a settings screen with LiveData that the view observes. Most visibility flags and texts
 * are computed once from the build configuration at construction and never change afterwards,
 * while username and email follow the user manager's user stream. One-shot actions (opening a
 * link, showing a message, clearing navigation) are wrapped in Event objects. Debug mode is
 * unlocked by repeated about taps and persisted in the "settings" preferences. Logout sets a flag,
 * deletes the pin and logs out, and a mediator watching the user status then emits the
 * navigation-clearing event.
 */
package com.dalronor.smartworkspace.app.screens.settings

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.Link
import com.dalronor.core.LoginType
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.firebase.DeletePushTokenUseCase
import com.dalronor.response.livedata.onSuccessNullable
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.util.Event
import com.dalronor.util.provider.SharedPreferenceProvider
import de.spardab.hallobloko.R
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val pinInput: PinInput,
    private val buildConfiguration: BuildConfiguration,
    private val userManager: UserManager,
    sharedPreferenceProvider: SharedPreferenceProvider,
    private val deletePushTokenUseCase: DeletePushTokenUseCase,
    private val animationRepository: AnimationRepository
) : ViewModel() {

    /**
     * Held only in memory, so a new view model instance starts counting from zero again.
     */
    private var aboutClickCounter = 0

    private val user = userManager.userLiveData.onSuccessNullable()

    /**
     * Exposed as read-only LiveData and never updated, so this flag reflects the login type at
     * construction only.
     */
    val showUsername: LiveData<Boolean> = MutableLiveData(buildConfiguration.loginType == LoginType.Internal)
    val username: LiveData<String?> = user.map { it?.fullName }

    val showEmail: LiveData<Boolean> = MutableLiveData(buildConfiguration.loginType == LoginType.Internal)
    val email: LiveData<String?> = user.map { it?.email }

    val showChangePassword: LiveData<Boolean> = MutableLiveData(buildConfiguration.loginType == LoginType.Internal)

    val showFeedback: LiveData<Boolean> = MutableLiveData(buildConfiguration.feedbackEmail.isNotEmpty())

    /**
     * A link needs both a title and a URL; for example, a title "Help" with an empty URL hides the
     * entry.
     */
    val showLinkText1: LiveData<Boolean> = MutableLiveData(shouldShowLink(buildConfiguration.link1))
    val linkText1: LiveData<String> = MutableLiveData(buildConfiguration.link1.title)

    val showLinkText2: LiveData<Boolean> = MutableLiveData(shouldShowLink(buildConfiguration.link2))
    val linkText2: LiveData<String> = MutableLiveData(buildConfiguration.link2.title)

    val showLinkText3: LiveData<Boolean> = MutableLiveData(shouldShowLink(buildConfiguration.link3))
    val linkText3: LiveData<String> = MutableLiveData(buildConfiguration.link3.title)

    val versionName: LiveData<String> = MutableLiveData("${buildConfiguration.versionName} (SDK: ${buildConfiguration.sdkVersionName})")

    private val _showLink = MutableLiveData<Event<String>>()
    val showLink: LiveData<Event<String>> = _showLink

    private val _clearNavigation = MediatorLiveData<Event<Unit>>()
    val clearNavigation: LiveData<Event<Unit>> = _clearNavigation

    /**
     * Gates updateClearNavigation so that status values seen before logout(), such as an initial
     * NotLoggedIn, do not clear navigation.
     */
    private var isLoggingOut = false

    private val userStatus = userManager.statusLiveData

    private val updateClearNavigation = Observer<Any> {
        // logout() deletes the pin before calling userManager.logout(); if a pin is still
        // registered when the status changes, no event is sent.
        if (isLoggingOut && !pinInput.isRegistered() && (userStatus.value is UserManager.Status.LoggingOut || userStatus.value is UserManager.Status.NotLoggedIn)) {
            _clearNavigation.value = Event(Unit)
        }
    }

    /**
     * Must stay above _showDebugButtonLiveData, because isDebugEnabled() reads this property
     * during initialization and properties initialize in declaration order.
     */
    private val sharedPreferences = sharedPreferenceProvider.sharedPreferencesCompat(SETTINGS_PREFERENCES_NAME, false)

    private val _showDebugButtonLiveData = MutableLiveData(isDebugEnabled())
    val showDebugButtonLiveData: LiveData<Boolean> = _showDebugButtonLiveData

    private val _showMessageLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Each new message id is wrapped in a fresh Event, so an observer can consume it once.
     */
    val showMessageLiveData: LiveData<Event<Int>> = _showMessageLiveData.map { Event(it) }

    private val _removeAnimationsLiveData = MutableLiveData(animationRepository.removeAnimations())
    val removeAnimationsLiveData: LiveData<RemoveAnimationsState> = MediatorLiveData<RemoveAnimationsState>().apply {
        value = RemoveAnimationsState(
            showSwitch = !animationRepository.systemSettingsSupportRemoveAnimations,
            checked = animationRepository.removeAnimations()
        )
        // Only the switch state follows the source, while showSwitch keeps its value
        // from construction.
        addSource(_removeAnimationsLiveData) {
            value = value?.copy(checked = it)
        }
    }

    init {
        // The status source is only active while clearNavigation has an active observer.
        _clearNavigation.addSource(
            userStatus,
            updateClearNavigation
        )
    }

    // Enables debug mode after the about entry was tapped ten times
    fun requestDebugMode() {
        // After debug mode is on, taps are ignored, so the counter stops growing.
        if (_showDebugButtonLiveData.value == true) {
            return
        }

        aboutClickCounter++

        if (aboutClickCounter >= 10) {
            enableDebugMode()
        }
    }

    fun onRemoveAnimationsSwitchChanged(isChecked: Boolean) {
        animationRepository.setRemoveAnimations(isChecked)
        // Reads the value back from the repository instead of using isChecked, so the switch shows
        // what the repository reports.
        _removeAnimationsLiveData.value = animationRepository.removeAnimations()
    }

    private fun enableDebugMode() {
        _showDebugButtonLiveData.value = true
        _showMessageLiveData.value = R.string.settings_debug_enabled
        // The androidx edit extension applies asynchronously by default.
        sharedPreferences.edit {
            putBoolean(DEBUG_MODE_KEY, true)
        }
    }

    private fun isDebugEnabled(): Boolean = sharedPreferences.getBoolean(DEBUG_MODE_KEY, false)

    private fun onLinkClicked(link: Link) {
        _showLink.value = Event(link.url)
    }

    private fun shouldShowLink(link: Link): Boolean {
        return link.title.isNotEmpty() && link.url.isNotEmpty()
    }

    fun logout() {
        // Launched without waiting, so the logout steps below run before the token deletion
        // finishes; it is cancelled if the view model is cleared first.
        viewModelScope.launch { deletePushTokenUseCase.execute() }
        // Set before userManager.logout() so status changes caused by it pass the gate.
        isLoggingOut = true
        pinInput.deletePin()
        userManager.logout()
    }

    fun onLink1Clicked() = onLinkClicked(buildConfiguration.link1)

    fun onLink2Clicked() = onLinkClicked(buildConfiguration.link2)

    fun onLink3Clicked() = onLinkClicked(buildConfiguration.link3)

    companion object {
        private const val SETTINGS_PREFERENCES_NAME = "settings"
        private const val DEBUG_MODE_KEY = "debug_mode"
    }
}
