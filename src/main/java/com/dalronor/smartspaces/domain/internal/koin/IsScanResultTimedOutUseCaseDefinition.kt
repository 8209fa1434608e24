/*
 * Provides the scan-timeout check with only the BLE scanner data source. No configuration or clock
 * is resolved here, so whatever limit the check applies is not supplied by this definition.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCaseImpl
import org.koin.core.scope.Scope

internal object IsScanResultTimedOutUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> IsScanResultTimedOutUseCase {

    /**
     * Provides a [IsScanResultTimedOutUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): IsScanResultTimedOutUseCase =
        IsScanResultTimedOutUseCaseImpl(scope.get<BleScannerDataSource>())
}
