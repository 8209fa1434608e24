/*
 * Builds a RegisterMobileDeviceUseCase for Koin from four scope lookups (Android Context,
 * device-configuration API source, KeyRepository, DeviceIdDataSource) and a client id.
 */
package com.dalronor.smartspaces.domain.internal.koin

import android.content.Context
import com.dalronor.security.internal.KeyRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.device.internal.DeviceConfigurationApiDataSource
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCaseImpl
import org.koin.core.scope.Scope

/**
 * This is a class rather than an object because each instance carries its own clientId, and every
 * use case it builds receives that same value.
 */
internal class RegisterMobileDeviceUseCaseFactory(
    private val clientId: String,
) : (Scope, org.koin.core.parameter.DefinitionParameters) -> RegisterMobileDeviceUseCase {
    /**
     * The four lookups run in order, and clientId is appended as the final argument.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = RegisterMobileDeviceUseCaseImpl(
        scope.get<Context>(Context::class, null, null),
        scope.get<DeviceConfigurationApiDataSource>(DeviceConfigurationApiDataSource::class, null, null),
        scope.get<KeyRepository>(KeyRepository::class, null, null),
        scope.get<DeviceIdDataSource>(DeviceIdDataSource::class, null, null),
        clientId,
    )
}
