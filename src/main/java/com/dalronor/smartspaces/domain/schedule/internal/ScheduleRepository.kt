package com.dalronor.smartspaces.domain.schedule.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod

/**
 * The backend's schedules of units.
 */
internal interface ScheduleRepository {

    /**
     * The periods of [unitId] overlapping endsAfter..startsBefore; those booked by [userId] are
     * marked as own.
     */
    suspend fun getSchedules(unitId: String, userId: String, endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<TimePeriod>>

    suspend fun getBookableParameters(unitId: String): Result<BookableParams>
}
