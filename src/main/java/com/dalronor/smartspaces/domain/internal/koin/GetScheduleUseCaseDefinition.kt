/*
 * Builds the schedule use case for Koin by combining the schedule repository and the user
 * repository taken from the requesting scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.schedule.internal.GetScheduleUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetScheduleUseCaseImpl
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetScheduleUseCaseDefinition : (Scope, DefinitionParameters) -> GetScheduleUseCase {
    /**
     * The constructor order is the schedule repository, then the user repository; a missing
     * binding for either makes the resolution fail.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): GetScheduleUseCase =
        GetScheduleUseCaseImpl(
            scope.get<ScheduleRepository>(),
            scope.get<UserRepository>()
        )
}
