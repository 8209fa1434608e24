/*
 * Supplies Koin with a PostBlueIdDeviceIdUseCase whose only dependency is the
 * RegisterMobileDeviceUseCase from the calling scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCaseImpl
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import org.koin.core.scope.Scope

internal object PostBlueIdDeviceIdUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> PostBlueIdDeviceIdUseCase {
    /**
     * This single lookup is unqualified. If no RegisterMobileDeviceUseCase definition exists, Koin
     * throws and the use case is not built.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = PostBlueIdDeviceIdUseCaseImpl(
        scope.get<RegisterMobileDeviceUseCase>(RegisterMobileDeviceUseCase::class, null, null),
    )
}
