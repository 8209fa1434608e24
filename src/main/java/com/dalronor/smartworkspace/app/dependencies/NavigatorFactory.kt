/*
 * Maps the Navigator interface to a new NavigatorImpl. NavigatorImpl takes no constructor
 * arguments, so nothing is read from the scope or the parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.Navigator
import com.dalronor.smartworkspace.app.NavigatorImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NavigatorFactory : (Scope, DefinitionParameters) -> Navigator {

    override fun invoke(scope: Scope, params: DefinitionParameters): Navigator =
        NavigatorImpl()
}
