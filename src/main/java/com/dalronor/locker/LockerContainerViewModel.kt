package com.dalronor.locker

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalronor.core.BluetoothError
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * The lockers tab's frame: the lockers show once the SDK has a user, with the user's booked locker
 * where there is one, and a Bluetooth problem is told when it lasts [ERROR_DELAY_MS], so a short
 * restart of Bluetooth does not flash it.
 */
internal class LockerContainerViewModel(
    sdk: SmartSpacesSdk,
    private val bluetoothError: BluetoothError,
    private val handler: Handler
) : ViewModel() {

    private val status = sdk.unitController.statusLiveData

    val ready: LiveData<Boolean> = status.map { it != UnitController.Status.NotLoggedIn }

    /** The locker of the user's running locker booking, if any. */
    val myLocker: LiveData<IotUnit?> = sdk.bookingManager.myBookingsLiveData.map { response ->
        response?.data?.firstOrNull { booking ->
            booking.iotUnit?.type == IotUnit.Type.LOCKER_BOX && booking.endsAt.let { it == null || it > System.currentTimeMillis() }
        }?.iotUnit
    }

    private val _bluetoothErrorMessage = MediatorLiveData<String?>()
    val bluetoothErrorMessage: LiveData<String?> = _bluetoothErrorMessage

    private var pending: Runnable? = null

    init {
        _bluetoothErrorMessage.addSource(status) { current ->
            pending?.let(handler::removeCallbacks)
            val message = bluetoothError.message(current)
            if (message == null) {
                _bluetoothErrorMessage.value = null
            } else {
                pending = Runnable { _bluetoothErrorMessage.value = message }.also { handler.postDelayed(it, ERROR_DELAY_MS) }
            }
        }
    }

    override fun onCleared() {
        pending?.let(handler::removeCallbacks)
    }

    companion object {
        const val ERROR_DELAY_MS = 1000L
    }
}
