/*
 * Gives Koin an IsBlueIdInitializedUseCase built directly around the scope's BlueIDSdkDataSource.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.IsBlueIdInitializedUseCase
import org.koin.core.scope.Scope

internal object IsBlueIdInitializedUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> IsBlueIdInitializedUseCase {
    /**
     * The constructed class is IsBlueIdInitializedUseCase itself, not a separate Impl. So the
     * inferred return type equals the one in the function type.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = IsBlueIdInitializedUseCase(scope.get<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null))
}
