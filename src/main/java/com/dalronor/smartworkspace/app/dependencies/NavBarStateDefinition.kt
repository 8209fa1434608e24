package com.dalronor.smartworkspace.app.dependencies

import functions.DefinitionFunction
import com.dalronor.core.NavBarState
import com.dalronor.smartworkspace.app.NavBarStateImpl
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object NavBarStateDefinition : Lambda<NavBarState>(2), DefinitionFunction<InstanceScope, ParametersHolder, NavBarState> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): NavBarState {
        // Each call returns a new NavBarStateImpl. Whether it is shared depends on how this
        // definition is registered.
        return NavBarStateImpl()
    }
}
