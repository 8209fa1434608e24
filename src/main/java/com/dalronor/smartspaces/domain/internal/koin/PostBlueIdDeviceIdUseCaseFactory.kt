package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCaseImpl
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import rd.a_2

/**
 * Depends only on RegisterMobileDeviceUseCase, so that use case must be resolvable before this one
 * can be built.
 */
internal object PostBlueIdDeviceIdUseCaseFactory : (a_2, od.a_2) -> PostBlueIdDeviceIdUseCase {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = PostBlueIdDeviceIdUseCaseImpl(
        scope.h<RegisterMobileDeviceUseCase>(RegisterMobileDeviceUseCase::class, null, null),
    )
}
