package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCaseImpl
import rd.a_2

/**
 * Builds DestroyBlueIdUseCaseImpl over the BlueIDSdkDataSource alone, and returns a new instance
 * on every invocation.
 */
internal object DestroyBlueIdUseCaseFactory : (a_2, od.a_2) -> DestroyBlueIdUseCase {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = DestroyBlueIdUseCaseImpl(scope.h<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null))
}
