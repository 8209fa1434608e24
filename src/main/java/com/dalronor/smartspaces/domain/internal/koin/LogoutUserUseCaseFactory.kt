package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCaseImpl
import rd.a_2

/**
 * Builds LogoutUserUseCaseImpl from EncryptionRepository and DeviceIdDataSource. Unlike the login
 * factories, it needs no UserRepository.
 */
internal object LogoutUserUseCaseFactory : (a_2, od.a_2) -> LogoutUserUseCase {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = LogoutUserUseCaseImpl(
        scope.h<EncryptionRepository>(EncryptionRepository::class, null, null),
        scope.h<DeviceIdDataSource>(DeviceIdDataSource::class, null, null),
    )
}
