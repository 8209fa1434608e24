/*
 * Serves the BluetoothError interface with a BluetoothErrorImpl, built from one dependency
 * resolved from the scope. Consumers can therefore depend on the interface rather than the
 * implementation.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BluetoothError
import com.dalronor.smartworkspace.app.utils.BluetoothErrorImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BluetoothErrorFactory : (Scope, DefinitionParameters) -> BluetoothError {

    override fun invoke(scope: Scope, params: DefinitionParameters): BluetoothError =
        BluetoothErrorImpl(scope.get())
}
