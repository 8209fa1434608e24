/*
 * Declares the three booking calls that the use cases forward to; each one suspends and answers a
 * Result.
 */
package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.Booking

/**
 * The backend's bookings of the signed-in user.
 */
internal interface BookingRepository {

    /**
     * endsAfter and startsBefore bound the bookings returned, and pageConfig selects the page.
     */
    suspend fun getBookings(endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<Booking>>

    suspend fun createBooking(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String): Result<Booking>

    suspend fun removeBooking(id: String): Result<Unit>
}
