/*
 * Builds an OpenBlueIdUseCase for Koin from the BlueID SDK and backend data sources plus a
 * GetUserDeviceIdUseCase. The device id is therefore obtained through a use case, not the
 * DeviceIdDataSource directly.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import org.koin.core.scope.Scope

internal object OpenBlueIdUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> OpenBlueIdUseCase {
    /**
     * Lookups run in argument order. If any of the three definitions is missing, Koin throws
     * before OpenBlueIdUseCaseImpl is constructed.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = OpenBlueIdUseCaseImpl(
        scope.get<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null),
        scope.get<BlueIdBackendDataSource>(BlueIdBackendDataSource::class, null, null),
        scope.get<GetUserDeviceIdUseCase>(GetUserDeviceIdUseCase::class, null, null),
    )
}
