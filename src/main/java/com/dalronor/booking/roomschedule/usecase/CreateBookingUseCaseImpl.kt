package com.dalronor.booking.roomschedule.usecase

import com.dalronor.smartspaces.sdk.BookingManager
import java.util.UUID
import org.threeten.bp.Instant

internal class CreateBookingUseCaseImpl(
    private val bookingManager: BookingManager
) : CreateBookingUseCase {

    /** Each call is a new request: its own request id. */
    override suspend fun execute(unitId: String, startsAt: Instant, endsAt: Instant) =
        bookingManager.createBooking(unitId, startsAt.toString(), endsAt.toString(), UUID.randomUUID().toString())
}
