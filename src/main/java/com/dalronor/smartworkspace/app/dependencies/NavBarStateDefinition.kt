/*
 * Supplies a NavBarState by constructing a fresh NavBarStateImpl on each invocation, taking
 * nothing from the scope or the parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.NavBarState
import com.dalronor.smartworkspace.app.NavBarStateImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NavBarStateDefinition : (Scope, DefinitionParameters) -> NavBarState {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): NavBarState {
        return NavBarStateImpl()
    }
}
