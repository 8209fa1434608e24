package com.dalronor.locker.booked

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * The user's running locker booking: one of a locker box that has not ended.
 */
internal class LockerBookedViewModel(bookingManager: BookingManager) : ViewModel() {

    val booking: LiveData<Booking?> = bookingManager.myBookingsLiveData.map { response ->
        response?.data?.firstOrNull { booking ->
            booking.iotUnit?.type == IotUnit.Type.LOCKER_BOX && booking.endsAt.let { it == null || it > System.currentTimeMillis() }
        }
    }
}
