/*
 * Supplies a BleCalibration to Koin by taking the Android Context from the resolving scope and
 * passing it to the implementation's build factory. The definition parameters are accepted but
 * never read.
 */
package com.dalronor.smartspaces.domain.internal.koin

import android.content.Context
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibrationImpl
import org.koin.core.scope.Scope

internal object BleCalibrationDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> BleCalibration {

    /**
     * Provides a [BleCalibration] built with the [Context] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): BleCalibration {
        // If no Context is registered in the scope, Koin throws here, and nothing that depends on
        // calibration can be built.
        return BleCalibrationImpl.build(scope.get<Context>())
    }
}
