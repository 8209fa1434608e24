package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import rd.a_2

/**
 * OAuth login needs UserRepository and RegisterMobileDeviceUseCase, in that constructor order.
 */
internal object OAuthLoginUseCaseFactory : (a_2, od.a_2) -> OAuthLoginUseCase {
    /**
     * The declared type hides OAuthLoginUseCaseImpl behind the OAuthLoginUseCase interface.
     */
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ): OAuthLoginUseCase = OAuthLoginUseCaseImpl(
        scope.h<UserRepository>(UserRepository::class, null, null),
        scope.h<RegisterMobileDeviceUseCase>(RegisterMobileDeviceUseCase::class, null, null),
    )
}
