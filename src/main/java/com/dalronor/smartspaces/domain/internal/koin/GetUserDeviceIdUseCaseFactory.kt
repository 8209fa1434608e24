package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCaseImpl
import rd.a_2

/**
 * Wraps DeviceIdDataSource, the data source type that the logout and device registration factories
 * also request.
 */
internal object GetUserDeviceIdUseCaseFactory : (a_2, od.a_2) -> GetUserDeviceIdUseCase {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = GetUserDeviceIdUseCaseImpl(scope.h<DeviceIdDataSource>(DeviceIdDataSource::class, null, null))
}
