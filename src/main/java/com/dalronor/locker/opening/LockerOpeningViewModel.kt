/*
 * Starts the opening as soon as the view model is created and derives two outputs from the same
 * response LiveData. opened is true only on SUCCESS, and navigation gets an error event only on
 * FAIL. Any other status, or a null response, leaves opened false and sends no event.
 */
package com.dalronor.locker.opening

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections
import com.dalronor.locker.LockerNavigationGraphDirections
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event

/**
 * Opens the locker once; a failed opening shows the error screen. Leaving the screen cancels it.
 */
internal class LockerOpeningViewModel(val iotUnit: IotUnit, unitController: UnitController) : ViewModel() {

    /**
     * Handed to openLiveData with the request; cancelling it in onCleared is the only place this
     * class stops the opening.
     */
    private val cancellationSignal = CancellationSignal()

    private val _opened = MediatorLiveData<Boolean>()
    /** False while the locker opens, true once it is open. */
    val opened: LiveData<Boolean> = _opened

    private val _navigation = MediatorLiveData<Event<NavDirections>>()
    val navigation: LiveData<Event<NavDirections>> = _navigation

    init {
        // Both mediators observe this one LiveData, and each receives values only while its own
        // output is observed.
        val opening = unitController.openLiveData(iotUnit, cancellationSignal)
        _opened.addSource(opening) { _opened.value = it?.status == Response.Status.SUCCESS }
        _navigation.addSource(opening) {
            if (it?.status == Response.Status.FAIL) {
                _navigation.value = Event(LockerNavigationGraphDirections.toLockerError(LockerErrorFragment.Arguments.Open))
            }
        }
    }

    override fun onCleared() {
        cancellationSignal.cancel()
    }
}
