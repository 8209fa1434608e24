package com.dalronor.smartspaces.backend

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.BeBooking

/**
 * The REST side of the user's bookings, seen by the booking manager. Creating or ending a booking
 * fetches myBookings again.
 */
internal interface BackendBookingRepository {

    val myBookings: ObservableData<Response<List<BeBooking>, Void>?>

    /**
     * [unitId] may name a cluster, for which the backend books its first free unit; without
     * [endsAt] the booking lasts until it is ended.
     */
    suspend fun createBooking(unitId: String, startsAt: String, endsAt: String?): Result<BeBooking>

    suspend fun endBookingNow(id: String): Result<Unit>
}
