package com.dalronor.smartspaces.domain.unit.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.unit.DalronorUnit

/**
 * The backend's units.
 */
internal interface UnitRepository {

    /**
     * The bookable units under [parentUnitId], with their periods ending after [endsAfter]; those
     * booked by [userId] are marked as own.
     */
    suspend fun getBookableUnits(parentUnitId: String, userId: String, pageConfig: PageConfig, endsAfter: String): Result<Paged<DalronorUnit.BookableUnit>>
}
