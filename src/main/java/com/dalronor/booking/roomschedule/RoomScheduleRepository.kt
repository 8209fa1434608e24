/*
 * Reads a room's schedule: a unit's booking parameters, and its booked periods between two
 * instants. Each comes wrapped in a Result.
 */
package com.dalronor.booking.roomschedule

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import org.threeten.bp.Instant

interface RoomScheduleRepository {
    suspend fun getBookableParameters(unitId: String): Result<BookableParams>

    /** The booked periods of the unit overlapping [from]..[to]. */
    suspend fun getSchedules(unitId: String, from: Instant, to: Instant): Result<List<TimePeriod>>
}
