/*
 * Creates the GetBookableParametersUseCase implementation for Koin, backed by the schedule
 * repository looked up in the scope that requests it.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCaseImpl
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetBookableParametersUseCaseDefinition : (Scope, DefinitionParameters) -> GetBookableParametersUseCase {
    /**
     * Only the scope is used; anything passed in the parameters holder has no effect on the
     * result.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): GetBookableParametersUseCase =
        GetBookableParametersUseCaseImpl(scope.get<ScheduleRepository>())
}
