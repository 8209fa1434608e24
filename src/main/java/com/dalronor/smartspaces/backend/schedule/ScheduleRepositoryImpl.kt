/*
 * Reads a unit's booking schedule and its bookable parameters over GraphQL and maps the answers to
 * domain types. Both queries pass false to query and then go through orMissing with a label that
 * names the unit, so a failure message tells what was asked for.
 */
package com.dalronor.smartspaces.backend.schedule

import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.unit.GetBookableParametersQuery
import com.dalronor.smartspaces.apollo.unit.GetSchedulesQuery
import com.dalronor.smartspaces.apollo.unit.Period
import com.dalronor.smartspaces.backend.booking.orMissing
import com.dalronor.smartspaces.backend.booking.paged
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository

/**
 * The GraphQL side of ScheduleRepository. Schedules change with every booking, so every query
 * asks the backend.
 */
internal class ScheduleRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource
) : ScheduleRepository {

    /**
     * userId is never sent to the backend; it only decides which periods belong to the caller.
     * endsAfter and startsBefore are passed on as given strings, together with pageConfig's page
     * size and key, and paged maps each item of the page through toTimePeriod.
     */
    override suspend fun getSchedules(
        unitId: String,
        userId: String,
        endsAfter: String,
        startsBefore: String,
        pageConfig: PageConfig
    ): Result<Paged<TimePeriod>> =
        graphQlDataSource.query(GetSchedulesQuery(unitId, endsAfter, startsBefore, pageConfig.itemsPerPage, pageConfig.key), false)
            .orMissing("unit $unitId").mapData { page -> page.paged { it.toTimePeriod(userId) } }

    /**
     * Unlike getSchedules, the answer passes through orMissing with no mapping of its own.
     */
    override suspend fun getBookableParameters(unitId: String): Result<BookableParams> =
        graphQlDataSource.query(GetBookableParametersQuery(unitId), false).orMissing("bookable parameters of $unitId")
}

/**
 * A period is the user's own only when its userId equals the given one; for example, a period with
 * userId "7" gives true for "7" and false for "8".
 */
internal fun Period.toTimePeriod(userId: String) = TimePeriod(startsAt, endsAt, this.userId == userId)
