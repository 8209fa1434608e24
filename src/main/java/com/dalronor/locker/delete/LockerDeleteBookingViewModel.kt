/*
 * Ends the user's current locker-box booking as soon as one appears, and reports the outcome as a
 * one-shot navigation event. The mediator first watches the bookings feed, then swaps it for the
 * end-booking request. The view must observe navigation for any of this to run.
 */
package com.dalronor.locker.delete

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map as mapLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections
import com.dalronor.locker.LockerNavigationGraphDirections
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.response.Response
import com.dalronor.response.livedata.map
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event

internal class LockerDeleteBookingViewModel(private val bookingManager: BookingManager) : ViewModel() {

    private val _navigation = MediatorLiveData<Event<NavDirections>>()

    val navigation: LiveData<Event<NavDirections>> = _navigation

    init {
        // Picks the first booking whose unit is a locker box, or null if the list is null or has
        // no such booking.
        val bookingResponseLiveData = bookingManager.myBookingsLiveData.map { bookings ->
            bookings?.firstOrNull { it.iotUnit?.type == IotUnit.Type.LOCKER_BOX }
        }

        val data = bookingResponseLiveData.mapLiveData { it: Response<out com.dalronor.smartspaces.sdk.model.Booking?, *>? -> it?.data }

        _navigation.addSource(data) { booking ->
            if (booking == null) {
                return@addSource
            }
            // The bookings source is removed first, so only the first non-null booking is ended,
            // and only once; later list changes are ignored.
            _navigation.removeSource(data)
            _navigation.addSource(bookingManager.endBookingNowLiveData(booking)) {
                if (it?.status == Response.Status.SUCCESS) {
                    _navigation.value = Event(LockerDeleteBookingFragmentDirections.toLockerEndedFragment(booking.iotUnit!!))
                } else if (it?.status == Response.Status.FAIL || it?.status == null) {
                    _navigation.value = Event(
                            LockerNavigationGraphDirections.toLockerError(LockerErrorFragment.Arguments.Delete)
                    )
                }
            }
        }
    }
}
