/*
 * Backs the nearby-door screen by turning the door list, the nearby door and the SDK status into
 * visibility flags, and target clicks into navigation or one-off events. Door presence flows
 * through noDoorsFlow into the empty-view and scanning-wave flags. The nearby door, null unless
 * the controller is Ready, feeds the target and no-doors-text flags. A click passes an optional
 * DisableClickRequest and a readiness check before navigating to the open-door screen. One timer,
 * reset on navigation, on the text click and by resetTimer, gates the not-the-device text.
 */
package com.dalronor.doors.nearby

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.navigation.NavDirections
import com.dalronor.core.combineWith
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.doors.nearby.usecase.GetAllIotUnitsUseCase
import com.dalronor.doors.nearby.usecase.GetNearbyDoorsUseCase
import com.dalronor.libs.time.ElapsedTime
import com.dalronor.libs.time.Time
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event
import kotlinx.coroutines.flow.map

class NearbyUnitViewModel(
    unitController: UnitController,
    handler: Handler,
    getNearbyDoorsUseCase: GetNearbyDoorsUseCase,
    getAllIotUnitsUseCase: GetAllIotUnitsUseCase
) : ViewModel() {

    /**
     * Only the latest request counts, because each call to disableClickRequest replaces the
     * previous one; while null, clicks are never blocked.
     */
    private var disableClickRequest: DisableClickRequest? = null

    private val _navigation = MutableLiveData<Event<NavDirections>>()
    val navigation: LiveData<Event<NavDirections>> = _navigation

    private val notTheDeviceYouAreLookingForTimer = ResetTimeLiveData(handler, TARGET_POSITIVE_TIMEOUT)

    private val unitControllerStatus = unitController.statusLiveData
    /**
     * True when the DOOR list is null or empty, so the empty view shows and the scanning waves
     * hide.
     */
    private val noDoorsFlow = getAllIotUnitsUseCase.execute(IotUnit.Type.DOOR).map { it.isNullOrEmpty() }

    val emptyViewNoPermissionsVisibilityLiveData: LiveData<Boolean> = noDoorsFlow.asLiveData()
    val scanningWavesVisibilityLiveData: LiveData<Boolean> = noDoorsFlow.map { !it }.asLiveData()

    // The nearby door is only exposed while the SDK reports it is ready
    val nearbyIotUnitLiveData: LiveData<IotUnit?> = getNearbyDoorsUseCase.getNearbyDoor()
        .asLiveData()
        .combineWith(unitControllerStatus) { unit, status ->
            when (status) {
                UnitController.Status.Ready -> unit
                else -> null
            }
        }

    val iotUnitState: IotUnitImageView.State = IotUnitImageView.State.Default

    /**
     * A null empty-view flag counts as not hiding, so the target can show before the door list
     * first emits.
     */
    val targetVisibilityLiveData: LiveData<Boolean> =
        nearbyIotUnitLiveData.combineWith(emptyViewNoPermissionsVisibilityLiveData) { unit, hide ->
            unit != null && hide != true
        }

    /**
     * The complement of the target flag whenever the empty view is not shown: doors exist but none
     * is nearby, or the SDK is not Ready.
     */
    val noDoorsTextVisibilityLiveData: LiveData<Boolean> =
        nearbyIotUnitLiveData.combineWith(emptyViewNoPermissionsVisibilityLiveData) { unit, hide ->
            unit == null && hide != true
        }

    val unitNameLabelVisibility: LiveData<Boolean> = targetVisibilityLiveData

    /**
     * Unlike the flags above, a null empty-view flag hides this text, and the timer value must be
     * exactly true.
     */
    val notTheDeviceYouAreLookingForTextVisibilityLiveData: LiveData<Boolean> =
        emptyViewNoPermissionsVisibilityLiveData.combineWith(notTheDeviceYouAreLookingForTimer) { hide, isTimerOn ->
            hide == false && isTimerOn == true
        }

    private val _changeToFavoriteTab = MutableLiveData<Event<Unit>>()
    val changeToFavoriteTab: LiveData<Event<Unit>> = _changeToFavoriteTab

    private val _sdkNotReady = MutableLiveData<Event<Unit>>()
    val sdkNotReady: LiveData<Event<Unit>> = _sdkNotReady

    fun disableClickRequest(request: DisableClickRequest) {
        this.disableClickRequest = request
    }

    fun onNotTheDeviceYouAreLookingForTextClick() {
        notTheDeviceYouAreLookingForTimer.resetTimer()
        _changeToFavoriteTab.value = Event(Unit)
    }

    /**
     * The order is fixed: a blocked click does nothing, and only an allowed click can raise
     * sdkNotReady. A null current nearby door is silently ignored.
     */
    fun onTargetClick() {
        if (disableClickRequest?.isDisabled() == true) return
        if (unitControllerStatus.value != UnitController.Status.Ready) {
            _sdkNotReady.value = Event(Unit)
            return
        }

        nearbyIotUnitLiveData.value?.let { nearbyIotUnit ->
            notTheDeviceYouAreLookingForTimer.resetTimer()
            // postValue delivers the navigation event on the main thread later, not during this
            // call.
            DoorsNavigationGraphDirections.toOpenDoorFragment(nearbyIotUnit, null).let { _navigation.postValue(Event(it)) }
        }
    }

    fun resetTimer() = notTheDeviceYouAreLookingForTimer.resetTimer()

    class DisableClickRequest(private val length: Long) {
        private val elapsedTime: ElapsedTime = Time.elapsed()

        // Counts from when the request was built, e.g. with length 500, clicks stay blocked until
        // 500 units have elapsed.
        fun isDisabled(): Boolean = elapsedTime.elapsed() < length
    }

    companion object {
        private const val TARGET_POSITIVE_TIMEOUT = 10_000L
    }
}
