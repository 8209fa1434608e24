package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCaseImpl
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import rd.a_2

/**
 * Builds InitializeBlueIdUseCaseImpl from four dependencies, each requested by class. One of them
 * is PostBlueIdDeviceIdUseCase, so RegisterMobileDeviceUseCase must also be resolvable.
 */
internal object InitializeBlueIdUseCaseFactory : (a_2, od.a_2) -> InitializeBlueIdUseCase {
    /**
     * The arguments are passed by position, so their order must match the constructor's.
     */
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = InitializeBlueIdUseCaseImpl(
        scope.h<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null),
        scope.h<BlueIdBackendDataSource>(BlueIdBackendDataSource::class, null, null),
        scope.h<UserRepository>(UserRepository::class, null, null),
        scope.h<PostBlueIdDeviceIdUseCase>(PostBlueIdDeviceIdUseCase::class, null, null),
    )
}
