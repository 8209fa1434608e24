/*
 * Gives Koin a factory for the FindFirstBleScanUseCase implementation, wiring it to the scan
 * repository taken from the requesting scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FindFirstBleScanUseCaseDefinition : (Scope, DefinitionParameters) -> FindFirstBleScanUseCase {
    /**
     * Each call constructs a new instance, and any caller-supplied definition parameters are
     * ignored.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: DefinitionParameters
    ): FindFirstBleScanUseCase =
        FindFirstBleScanUseCaseImpl(scope.get<BleScanRepository>())
}
