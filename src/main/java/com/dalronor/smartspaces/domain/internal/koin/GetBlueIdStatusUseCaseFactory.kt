/*
 * Builds a GetBlueIdStatusUseCase for Koin around the BlueIDSdkDataSource found in the calling
 * scope, with one data-source lookup per call.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCaseImpl
import org.koin.core.scope.Scope

internal object GetBlueIdStatusUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetBlueIdStatusUseCase {
    /**
     * Kotlin infers GetBlueIdStatusUseCaseImpl as the result type. It must remain a subtype of
     * GetBlueIdStatusUseCase for this override to compile.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = GetBlueIdStatusUseCaseImpl(scope.get<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null))
}
