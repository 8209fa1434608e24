package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import rd.a_2

/**
 * Builds OpenBlueIdUseCaseImpl from the SDK data source, the backend data source and
 * GetUserDeviceIdUseCase, each requested by class.
 */
internal object OpenBlueIdUseCaseFactory : (a_2, od.a_2) -> OpenBlueIdUseCase {
    /**
     * The three arguments are passed by position, so their order must follow the constructor's.
     */
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = OpenBlueIdUseCaseImpl(
        scope.h<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null),
        scope.h<BlueIdBackendDataSource>(BlueIdBackendDataSource::class, null, null),
        scope.h<GetUserDeviceIdUseCase>(GetUserDeviceIdUseCase::class, null, null),
    )
}
