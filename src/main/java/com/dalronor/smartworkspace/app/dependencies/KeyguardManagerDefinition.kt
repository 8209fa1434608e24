/*
 * Obtains the system KeyguardManager through the Application resolved from the scope.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KeyguardManagerDefinition : (Scope, DefinitionParameters) -> KeyguardManager {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): KeyguardManager {
        // getSystemService is declared to return a general type, so the cast is required; a null
        // result would make this non-null cast throw.
        return scope.get<Application>(Application::class, null, null).getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }
}
