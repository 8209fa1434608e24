/*
 * Provides the use case that returns BLE scans on top of the BleScanRepository definition.
 * Resolving it pulls in the repository's whole chain from the scope: data source, parser and
 * calibration.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCaseImpl
import org.koin.core.scope.Scope

internal object GetBleScansUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetBleScansUseCase {

    /**
     * Provides a [GetBleScansUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): GetBleScansUseCase =
        GetBleScansUseCaseImpl(scope.get<BleScanRepository>())
}
