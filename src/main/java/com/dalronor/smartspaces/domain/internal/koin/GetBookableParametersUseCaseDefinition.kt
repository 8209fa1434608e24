package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCaseImpl
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository
import od.a_2
import org.koin.core.scope.Scope

/**
 * Only the schedule repository is needed here, unlike the schedule use case, which also resolves
 * the user repository.
 */
internal object GetBookableParametersUseCaseDefinition : (Scope, a_2) -> GetBookableParametersUseCase {
    override fun invoke(scope: Scope, parametersHolder: a_2): GetBookableParametersUseCase =
        GetBookableParametersUseCaseImpl(scope.get<ScheduleRepository>())
}
