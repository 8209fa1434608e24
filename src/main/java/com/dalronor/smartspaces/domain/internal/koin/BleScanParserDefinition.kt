/*
 * Builds the BLE scan parser from two inputs. The mapper list is read directly from
 * BleScanParserImpl, and a BleCalibration is resolved from the scope, so the calibration
 * definition must also be registered.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParser
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParserImpl
import org.koin.core.scope.Scope

/**
 * The mappers are not injected, so changing which mappers run means editing BleScanParserImpl, not
 * the Koin setup.
 */
internal object BleScanParserDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> BleScanParser {

    /**
     * Provides a [BleScanParser] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): BleScanParser =
        BleScanParserImpl(BleScanParserImpl.BLE_SCAN_MAPPER_LIST, scope.get<BleCalibration>())
}
