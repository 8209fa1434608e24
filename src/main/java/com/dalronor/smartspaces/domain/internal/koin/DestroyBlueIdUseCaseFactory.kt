/*
 * Supplies a DestroyBlueIdUseCase to Koin by building DestroyBlueIdUseCaseImpl around the
 * BlueIDSdkDataSource resolved from the calling scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCaseImpl
import org.koin.core.scope.Scope

internal object DestroyBlueIdUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> DestroyBlueIdUseCase {
    /**
     * No return type is written here, so Kotlin infers DestroyBlueIdUseCaseImpl. That inferred
     * type still satisfies the declared function type.
     */
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ) = DestroyBlueIdUseCaseImpl(scope.get<BlueIDSdkDataSource>(BlueIDSdkDataSource::class, null, null))
}
