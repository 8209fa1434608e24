package com.dalronor.booking.roomschedule.usecase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.Booking
import org.threeten.bp.Instant

interface CreateBookingUseCase {
    /** Books the unit from [startsAt] to [endsAt]; refused where it overlaps another booking. */
    suspend fun execute(unitId: String, startsAt: Instant, endsAt: Instant): Result<Booking>
}
