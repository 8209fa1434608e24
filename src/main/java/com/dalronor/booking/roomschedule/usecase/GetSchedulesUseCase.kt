package com.dalronor.booking.roomschedule.usecase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.schedule.TimePeriod

interface GetSchedulesUseCase {
    /** Every booked period of the unit overlapping [endsAfter]..[startsBefore] (ISO-8601), all pages. */
    suspend fun execute(unitId: String, endsAfter: String, startsBefore: String): Result<List<TimePeriod>>
}
