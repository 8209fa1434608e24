/*
 * Loads one page of the bookable units below a parent unit over GraphQL and maps each unit to a
 * BookableUnit that carries its schedules as time periods.
 */
package com.dalronor.smartspaces.backend.unit

import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.unit.GetBookableUnitsQuery
import com.dalronor.smartspaces.backend.booking.orMissing
import com.dalronor.smartspaces.backend.booking.paged
import com.dalronor.smartspaces.backend.schedule.toTimePeriod
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository

/**
 * The GraphQL side of UnitRepository; every query asks the backend, as bookings change the units'
 * schedules.
 */
internal class UnitRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource
) : UnitRepository {

    /**
     * The false argument makes the query network-only. orMissing receives "unit <parentUnitId>" to
     * name the missing item. mapData turns the page into a Paged of BookableUnit, and toTimePeriod
     * converts each schedule using userId.
     */
    override suspend fun getBookableUnits(
        parentUnitId: String,
        userId: String,
        pageConfig: PageConfig,
        endsAfter: String
    ): Result<Paged<DalronorUnit.BookableUnit>> =
        graphQlDataSource.query(GetBookableUnitsQuery(parentUnitId, endsAfter, pageConfig.itemsPerPage, pageConfig.key), false)
            .orMissing("unit $parentUnitId").mapData { page ->
                page.paged { unit -> DalronorUnit.BookableUnit(unit.id, unit.name, unit.schedules.map { it.toTimePeriod(userId) }) }
            }
}
