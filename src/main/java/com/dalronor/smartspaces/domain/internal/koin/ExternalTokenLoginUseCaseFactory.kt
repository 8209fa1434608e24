/*
 * Builds an ExternalTokenLoginUseCase for Koin from two scope lookups: a UserRepository and a
 * RegisterMobileDeviceUseCase. The login use case receives whichever device-registration
 * definition the same scope provides.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.scope.Scope

internal object ExternalTokenLoginUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> ExternalTokenLoginUseCase {
    /**
     * Kotlin evaluates arguments left to right, so the repository is resolved first. If either
     * lookup finds no definition, Koin throws and no use case is built.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ): ExternalTokenLoginUseCase = ExternalTokenLoginUseCaseImpl(
        scope.get<UserRepository>(UserRepository::class, null, null),
        scope.get<RegisterMobileDeviceUseCase>(RegisterMobileDeviceUseCase::class, null, null),
    )
}
