/*
 * Provides the stop-scanning use case over the BLE scanner data source. Start and stop each
 * resolve BleScannerDataSource separately, so whether they act on one scanner object depends on
 * how that type is registered with Koin.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCaseImpl
import org.koin.core.scope.Scope

internal object StopBleScanningUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> StopBleScanningUseCase {

    /**
     * Provides a [StopBleScanningUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): StopBleScanningUseCase =
        StopBleScanningUseCaseImpl(scope.get<BleScannerDataSource>())
}
