/*
 * Builds a GetUserDeviceIdUseCase for Koin from the data-layer DeviceIdDataSource, which it
 * reaches through the calling scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCaseImpl
import org.koin.core.scope.Scope

internal object GetUserDeviceIdUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetUserDeviceIdUseCase {
    /**
     * Each call does a fresh scope lookup and constructs a new GetUserDeviceIdUseCaseImpl. Whether
     * instances are shared depends on how Koin registers this definition.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = GetUserDeviceIdUseCaseImpl(scope.get<DeviceIdDataSource>(DeviceIdDataSource::class, null, null))
}
