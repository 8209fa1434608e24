/*
 * Supplies the calibration-reading use case with a BleCalibration resolved from the scope. This is
 * the same type the scan parser definition resolves, so both read whatever Koin provides for
 * BleCalibration.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCaseImpl
import org.koin.core.scope.Scope

internal object GetBleCalibrationUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetBleCalibrationUseCase {

    /**
     * Provides a [GetBleCalibrationUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): GetBleCalibrationUseCase =
        GetBleCalibrationUseCaseImpl(scope.get<BleCalibration>())
}
