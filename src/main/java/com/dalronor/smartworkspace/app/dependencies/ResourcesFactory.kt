/*
 * Exposes the Application's Resources as a dependency of their own. Classes that need strings or
 * other resources can then take Resources without holding the Application.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.content.res.Resources
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ResourcesFactory : (Scope, DefinitionParameters) -> Resources {

    override fun invoke(scope: Scope, params: DefinitionParameters): Resources =
        scope.get<Application>().resources
}
