/*
 * Builds a UsernamePasswordLoginUseCase for Koin from the scope's UserRepository and
 * RegisterMobileDeviceUseCase. Password login receives the same two dependency types as the token
 * and OAuth logins.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCaseImpl
import org.koin.core.scope.Scope

internal object UsernamePasswordLoginUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> UsernamePasswordLoginUseCase {
    /**
     * The repository is resolved first, then the registration use case, which runs its own
     * definition. If either fails, Koin throws before UsernamePasswordLoginUseCaseImpl is built.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ): UsernamePasswordLoginUseCase = UsernamePasswordLoginUseCaseImpl(
        scope.get<UserRepository>(UserRepository::class, null, null),
        scope.get<RegisterMobileDeviceUseCase>(RegisterMobileDeviceUseCase::class, null, null),
    )
}
