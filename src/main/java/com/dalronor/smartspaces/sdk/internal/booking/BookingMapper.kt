package com.dalronor.smartspaces.sdk.internal.booking

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.sdk.model.Booking

/**
 * Turns the backend's bookings into the SDK's, each with its unit from the user's units.
 */
internal interface BookingMapper {

    /**
     * Follows [bookings] and the user's units: every change of either maps the bookings again.
     */
    fun map(bookings: ObservableData<Response<List<BeBooking>, Void>?>): ObservableData<Response<List<Booking>, Void?>?>

    fun map(booking: BeBooking): Booking
}
