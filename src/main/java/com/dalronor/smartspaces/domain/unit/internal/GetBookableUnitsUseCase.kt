/*
 * Gets the bookable units under a parent unit. It first looks up the signed-in user so the
 * repository can mark that user's periods as own.
 */
package com.dalronor.smartspaces.domain.unit.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.domain.user.internal.UserRepository

internal interface GetBookableUnitsUseCase {
    suspend fun execute(parentUnitId: String, pageConfig: PageConfig, endsAfter: String): Result<Paged<DalronorUnit.BookableUnit>>
}

/**
 * Asks for the signed-in user first, so that the user's own periods are marked.
 */
internal class GetBookableUnitsUseCaseImpl(
    private val unitRepository: UnitRepository,
    private val userRepository: UserRepository
) : GetBookableUnitsUseCase {
    /**
     * A failed user lookup is returned as the result, and no units are fetched. The repository
     * takes the user id second, ahead of pageConfig and endsAfter.
     */
    override suspend fun execute(parentUnitId: String, pageConfig: PageConfig, endsAfter: String) =
        when (val user = userRepository.getUser()) {
            is Result.Error -> user
            is Result.Success -> unitRepository.getBookableUnits(parentUnitId, user.data.id, pageConfig, endsAfter)
        }
}
