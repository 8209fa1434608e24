/*
 * Creates a BluetoothEnabledLiveData on each invocation and ignores the caller's definition
 * parameters. Its one constructor argument is resolved from the scope by the parameter's type.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.bluetooth.BluetoothEnabledLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BluetoothEnabledLiveDataFactory :
    (Scope, DefinitionParameters) -> BluetoothEnabledLiveData {

    override fun invoke(scope: Scope, params: DefinitionParameters): BluetoothEnabledLiveData =
        BluetoothEnabledLiveData(scope.get())
}
