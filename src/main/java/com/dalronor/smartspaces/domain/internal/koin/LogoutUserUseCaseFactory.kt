/*
 * Builds a LogoutUserUseCase for Koin from two dependencies taken from the calling scope: an
 * EncryptionRepository from a separate encryption package, and the DeviceIdDataSource.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCaseImpl
import org.koin.core.scope.Scope

internal object LogoutUserUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> LogoutUserUseCase {
    /**
     * EncryptionRepository is resolved first, then DeviceIdDataSource. If either lookup fails,
     * Koin throws before LogoutUserUseCaseImpl exists.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = LogoutUserUseCaseImpl(
        scope.get<EncryptionRepository>(EncryptionRepository::class, null, null),
        scope.get<DeviceIdDataSource>(DeviceIdDataSource::class, null, null),
    )
}
