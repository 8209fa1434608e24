package com.dalronor.smartworkspace.app.activities.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.LoginType
import com.dalronor.core.NavBarState
import com.dalronor.core.TabType
import com.dalronor.core.combineWith
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.TapEventListener
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import com.dalronor.smartworkspace.app.bluetooth.BluetoothEnabledLiveData
import com.dalronor.smartworkspace.app.location.LocationEnabledLiveData
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.util.Event

/**
 * The main screen's state: logged out the login of the build's login type, logged in the PIN
 * screen where PinInput asks for one (to set it, or while the app is locked), else the tabs with
 * the Bluetooth and location checks, the top bar's icons and the openings that taps start.
 */
class SingleViewModel(
    userManager: UserManager,
    private val tapController: TapController,
    lockedState: LockedState,
    private val pinInput: PinInput,
    private val buildConfiguration: BuildConfiguration,
    private val nonEmptyIconsFactory: NonEmptyIconsData.Factory,
    bluetoothEnabled: BluetoothEnabledLiveData,
    locationEnabled: LocationEnabledLiveData,
    val navBarState: NavBarState,
    private val navGraphProvider: NavGraphProvider
) : ViewModel() {

    sealed class Screen {
        data class Login(val loginType: LoginType) : Screen()
        data class Pin(val mode: PinViewModel.Modes) : Screen()
        object Tabs : Screen()
    }

    private val mutableScreen = MediatorLiveData<Screen>()
    val screen: LiveData<Screen> = mutableScreen.distinctUntilChanged()

    /** Each new screen once, for the activity to start the login or PIN activity it needs. */
    val screenEvents: LiveData<Event<Screen>> = screen.map { Event(it) }

    val startDestination: LiveData<Int> = screen.map { navGraphProvider.startDestination(it) }.distinctUntilChanged()

    val bluetoothOff: LiveData<Boolean> = screen.combineWith(bluetoothEnabled) { screen, on -> screen == Screen.Tabs && on == false }

    val locationOff: LiveData<Boolean> = screen.combineWith(locationEnabled) { screen, on -> screen == Screen.Tabs && on == false }

    val nonEmptyIcons: LiveData<NonEmptyIconsData?> = nonEmptyIconsFactory.create()

    private val mutableTapOpening = MutableLiveData<Event<IotUnit>>()
    /** A tap on a lock started opening this unit. */
    val tapOpening: LiveData<Event<IotUnit>> = mutableTapOpening

    private val tapListener = object : TapEventListener {
        override fun onTapOpening(unit: IotUnit, opening: LiveData<Response<IotUnit, OpeningProgress>>) =
            mutableTapOpening.postValue(Event(unit))
    }

    fun showsTopBarIcons(tab: TabType?) = nonEmptyIconsFactory.showsIcons(tab)

    init {
        tapController.registerTapEventListener(tapListener)
        val update = { screen(userManager.statusLiveData.value, lockedState.locked.value)?.let { mutableScreen.value = it } }
        mutableScreen.addSource(userManager.statusLiveData) { update() }
        mutableScreen.addSource(lockedState.locked) { update() }
    }

    override fun onCleared() = tapController.unregisterTapEventListener(tapListener)

    /** Null while the status is unknown, a login from the login screen or a logout runs: the screen stays. */
    private fun screen(status: UserManager.Status?, locked: Boolean?): Screen? = when (status) {
        is UserManager.Status.NotLoggedIn -> Screen.Login(buildConfiguration.loginType)
        UserManager.Status.Initializing -> if (mutableScreen.value is Screen.Login) null else screen(UserManager.Status.Ready, locked)
        UserManager.Status.Ready -> when {
            !pinInput.usePinInput() -> Screen.Tabs
            !pinInput.isRegistered() -> Screen.Pin(PinViewModel.Modes.Create)
            locked != false -> Screen.Pin(PinViewModel.Modes.Unlock)
            else -> Screen.Tabs
        }
        else -> null
    }
}
