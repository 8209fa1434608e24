package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.IsBlueIdInitializedUseCase
import rd.a_2

/**
 * Every invocation returns a new IsBlueIdInitializedUseCase built around the BlueIDSdkDataSource
 * requested by class.
 */
internal object IsBlueIdInitializedUseCaseFactory : (a_2, od.a_2) -> IsBlueIdInitializedUseCase {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = IsBlueIdInitializedUseCase(scope.h<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null))
}
