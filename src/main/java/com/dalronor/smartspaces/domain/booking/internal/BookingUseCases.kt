/*
 * Three use cases, one per BookingRepository call. Each passes its arguments through unchanged and
 * returns the repository's Result as it is, without adding checks, retries or mapping.
 */
package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.Booking

internal interface GetBookingsUseCase {
    suspend fun execute(endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<Booking>>
}

internal class GetBookingsUseCaseImpl(private val bookingRepository: BookingRepository) : GetBookingsUseCase {
    /**
     * Arguments reach getBookings in the same order, with endsAfter before startsBefore.
     */
    override suspend fun execute(endsAfter: String, startsBefore: String, pageConfig: PageConfig) =
        bookingRepository.getBookings(endsAfter, startsBefore, pageConfig)
}

internal interface CreateBookingUseCase {
    suspend fun execute(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String): Result<Booking>
}

internal class CreateBookingUseCaseImpl(private val bookingRepository: BookingRepository) : CreateBookingUseCase {
    /**
     * startsAt, endsAt and uniqueRequestId reach createBooking untouched, so their format is
     * whatever the repository accepts.
     */
    override suspend fun execute(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String) =
        bookingRepository.createBooking(unitId, startsAt, endsAt, uniqueRequestId)
}

internal interface RemoveBookingUseCase {
    suspend fun execute(id: String): Result<Unit>
}

internal class RemoveBookingUseCaseImpl(private val bookingRepository: BookingRepository) : RemoveBookingUseCase {
    /**
     * Success carries no data.
     */
    override suspend fun execute(id: String) = bookingRepository.removeBooking(id)
}
