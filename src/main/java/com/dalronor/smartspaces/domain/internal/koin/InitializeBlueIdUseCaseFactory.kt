/*
 * Assembles an InitializeBlueIdUseCase for Koin from four scope lookups: the BlueID SDK data
 * source, the backend data source, the UserRepository and a PostBlueIdDeviceIdUseCase. The last
 * one is itself a use case, so resolving it runs its own definition and pulls in that definition's
 * dependencies.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCaseImpl
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.scope.Scope

internal object InitializeBlueIdUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> InitializeBlueIdUseCase {
    /**
     * Lookups run in constructor order: SDK source, backend source, repository, then device-id
     * poster. The first one Koin cannot satisfy throws and stops the rest.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = InitializeBlueIdUseCaseImpl(
        scope.get<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null),
        scope.get<BlueIdBackendDataSource>(BlueIdBackendDataSource::class, null, null),
        scope.get<UserRepository>(UserRepository::class, null, null),
        scope.get<PostBlueIdDeviceIdUseCase>(PostBlueIdDeviceIdUseCase::class, null, null),
    )
}
