package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import rd.a_2

/**
 * External token login is built from the same two dependency types as the other login factories:
 * UserRepository, then RegisterMobileDeviceUseCase.
 */
internal object ExternalTokenLoginUseCaseFactory : (a_2, od.a_2) -> ExternalTokenLoginUseCase {
    /**
     * The declared type exposes only the ExternalTokenLoginUseCase interface.
     */
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ): ExternalTokenLoginUseCase = ExternalTokenLoginUseCaseImpl(
        scope.h<UserRepository>(UserRepository::class, null, null),
        scope.h<RegisterMobileDeviceUseCase>(RegisterMobileDeviceUseCase::class, null, null),
    )
}
