/*
 * Produces a GetBlueIdSecureIdsUseCase for Koin by wrapping the scope's BlueIDSdkDataSource in
 * GetBlueIdSecureIdsUseCaseImpl.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCaseImpl
import org.koin.core.scope.Scope

internal object GetBlueIdSecureIdsUseCaseSingle : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetBlueIdSecureIdsUseCase {
    /**
     * Both the qualifier and the parameters are null, so Koin uses the unqualified
     * BlueIDSdkDataSource definition and passes it no definition parameters.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = GetBlueIdSecureIdsUseCaseImpl(scope.get<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null))
}
