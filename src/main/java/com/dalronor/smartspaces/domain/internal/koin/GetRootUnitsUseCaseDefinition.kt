/*
 * Provides Koin with the root units use case, built around the unit repository resolved from the
 * requesting scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.unit.internal.GetRootUnitsUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetRootUnitsUseCaseImpl
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetRootUnitsUseCaseDefinition : (Scope, DefinitionParameters) -> GetRootUnitsUseCase {
    /**
     * Definition parameters are ignored, and every call yields a new instance.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): GetRootUnitsUseCase =
        GetRootUnitsUseCaseImpl(scope.get<UnitRepository>())
}
