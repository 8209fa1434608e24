/*
 * Creates the SmartSpacesSdk by calling SmartSpaceSdkFactory.create with two arguments, each
 * resolved from the scope by the type that create expects. SDK construction details stay inside
 * that helper.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartworkspace.app.utils.SmartSpaceSdkFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SmartSpacesSdkDefinition :
    (Scope, DefinitionParameters) -> SmartSpacesSdk {

    override fun invoke(scope: Scope, params: DefinitionParameters): SmartSpacesSdk =
        SmartSpaceSdkFactory.create(
            scope.get(),
            scope.get()
        )
}
