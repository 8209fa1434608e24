/*
 * Builds a LocationEnabledLiveData from two dependencies looked up in the scope by type and leaves
 * the definition parameters unused. It returns the concrete class rather than an interface.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.location.LocationEnabledLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LocationEnabledLiveDataFactory :
    (Scope, DefinitionParameters) -> LocationEnabledLiveData {

    override fun invoke(scope: Scope, params: DefinitionParameters): LocationEnabledLiveData =
        LocationEnabledLiveData(scope.get(), scope.get())
}
