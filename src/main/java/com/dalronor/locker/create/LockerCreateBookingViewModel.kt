/*
 * Starts one booking request when it is built and turns the result into a single navigation event:
 * on success it goes to the booked-locker screen, and on any other final status to the error
 * screen. With an iotUnit the request names that unit; without one it names the group by its id.
 */
package com.dalronor.locker.create

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.LockerNavigationGraphDirections
import com.dalronor.locker.R
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event

/**
 * Books the given locker, or without one the first free locker of the group, from now until the
 * booking is ended; then shows the booked locker, or the error screen.
 */
internal class LockerCreateBookingViewModel(
    val lockerGroupSelection: LockerGroupSelection,
    bookingManager: BookingManager,
    iotUnit: IotUnit?
) : ViewModel() {

    private val _navigation = MediatorLiveData<Event<NavDirections>>()
    val navigation: LiveData<Event<NavDirections>> = _navigation

    init {
        // Taken once at construction and passed to whichever request is made.
        val now = System.currentTimeMillis()
        val booking = if (iotUnit != null) bookingManager.createBookingLiveData(iotUnit, now, null)
        else bookingManager.createBookingInClusterLiveData(lockerGroupSelection.id, now)
        _navigation.addSource(booking) {
            // Any status other than SUCCESS or EXECUTING, a null response included, leads to the
            // error screen.
            when (it?.status) {
                Response.Status.SUCCESS -> _navigation.value = Event(ActionOnlyNavDirections(R.id.to_lockerBookedFragment))
                Response.Status.EXECUTING -> Unit
                else -> _navigation.value = Event(LockerNavigationGraphDirections.toLockerError(LockerErrorFragment.Arguments.Create))
            }
            // The source is dropped after the first final status, so a later value from the
            // booking LiveData cannot navigate a second time.
            if (it?.status != Response.Status.EXECUTING) _navigation.removeSource(booking)
        }
    }
}
