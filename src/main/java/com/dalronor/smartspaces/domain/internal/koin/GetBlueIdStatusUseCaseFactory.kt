package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCaseImpl
import rd.a_2

/**
 * Wraps the BlueIDSdkDataSource in GetBlueIdStatusUseCaseImpl, and builds a new instance on every
 * invocation.
 */
internal object GetBlueIdStatusUseCaseFactory : (a_2, od.a_2) -> GetBlueIdStatusUseCase {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = GetBlueIdStatusUseCaseImpl(scope.h<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null))
}
