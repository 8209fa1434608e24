package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCaseImpl
import rd.a_2

/**
 * Username and password login takes UserRepository first and RegisterMobileDeviceUseCase second.
 * Swapping them breaks the constructor call.
 */
internal object UsernamePasswordLoginUseCaseFactory : (a_2, od.a_2) -> UsernamePasswordLoginUseCase {
    /**
     * The declared type exposes only the UsernamePasswordLoginUseCase interface.
     */
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ): UsernamePasswordLoginUseCase = UsernamePasswordLoginUseCaseImpl(
        scope.h<UserRepository>(UserRepository::class, null, null),
        scope.h<RegisterMobileDeviceUseCase>(RegisterMobileDeviceUseCase::class, null, null),
    )
}
