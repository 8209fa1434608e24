package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import functions.DefinitionFunction
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object KeyguardManagerDefinition : Lambda<KeyguardManager>(2), DefinitionFunction<InstanceScope, ParametersHolder, KeyguardManager> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): KeyguardManager {
        // The cast throws if getSystemService returns null or a different type, so resolution
        // fails here.
        return scope.get<Application>(Application::class, null, null).getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }
}
