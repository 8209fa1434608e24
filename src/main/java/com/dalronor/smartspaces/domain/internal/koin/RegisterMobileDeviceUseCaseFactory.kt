package com.dalronor.smartspaces.domain.internal.koin

import android.content.Context
import com.dalronor.security.internal.KeyRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.device.internal.DeviceConfigurationApiDataSource
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCaseImpl
import rd.a_2

/**
 * This is a class rather than an object because clientId is supplied when it is constructed. It is
 * not requested by class like the other dependencies.
 */
internal class RegisterMobileDeviceUseCaseFactory(
    private val clientId: String,
) : (a_2, od.a_2) -> RegisterMobileDeviceUseCase {
    /**
     * Four dependencies are requested by class. clientId is passed last, matching the
     * constructor's parameter order.
     */
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = RegisterMobileDeviceUseCaseImpl(
        scope.h<Context>(Context::class, null, null),
        scope.h<DeviceConfigurationApiDataSource>(DeviceConfigurationApiDataSource::class, null, null),
        scope.h<KeyRepository>(KeyRepository::class, null, null),
        scope.h<DeviceIdDataSource>(DeviceIdDataSource::class, null, null),
        clientId,
    )
}
