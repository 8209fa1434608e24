package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCaseImpl
import rd.a_2

/**
 * Builds GetBlueIdSecureIdsUseCaseImpl over the BlueIDSdkDataSource alone. The object keeps no
 * state, so it never reuses a result.
 */
internal object GetBlueIdSecureIdsUseCaseSingle : (a_2, od.a_2) -> GetBlueIdSecureIdsUseCase {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ) = GetBlueIdSecureIdsUseCaseImpl(scope.h<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null))
}
