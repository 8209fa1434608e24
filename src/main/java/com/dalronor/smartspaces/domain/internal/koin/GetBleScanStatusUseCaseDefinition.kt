/*
 * Provides the scan-status use case over the BLE scanner data source. The start, stop and timeout
 * use cases and the scan repository all resolve that same BleScannerDataSource type.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCaseImpl
import org.koin.core.scope.Scope

internal object GetBleScanStatusUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetBleScanStatusUseCase {

    /**
     * Provides a [GetBleScanStatusUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): GetBleScanStatusUseCase =
        GetBleScanStatusUseCaseImpl(scope.get<BleScannerDataSource>())
}
