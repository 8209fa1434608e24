/*
 * Assembles the bookable units use case for Koin from two repositories, the unit repository and
 * the user repository, both fetched from the requesting scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.unit.internal.GetBookableUnitsUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetBookableUnitsUseCaseImpl
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetBookableUnitsUseCaseDefinition : (Scope, DefinitionParameters) -> GetBookableUnitsUseCase {
    /**
     * The arguments are positional, with the unit repository first and the user repository second;
     * a missing binding for either stops construction.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): GetBookableUnitsUseCase =
        GetBookableUnitsUseCaseImpl(
            scope.get<UnitRepository>(),
            scope.get<UserRepository>()
        )
}
