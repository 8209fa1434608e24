/*
 * Supplies an OAuthLoginUseCase to Koin, built from the scope's UserRepository and
 * RegisterMobileDeviceUseCase. These are the same two dependencies the external-token and password
 * login factories resolve.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.scope.Scope

internal object OAuthLoginUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> OAuthLoginUseCase {
    /**
     * The explicit OAuthLoginUseCase return type means the override returns the interface type,
     * not the inferred Impl type. Lookups run repository first.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ): OAuthLoginUseCase = OAuthLoginUseCaseImpl(
        scope.get<UserRepository>(UserRepository::class, null, null),
        scope.get<RegisterMobileDeviceUseCase>(RegisterMobileDeviceUseCase::class, null, null),
    )
}
