package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.app.NotificationManager
import functions.DefinitionFunction
import com.dalronor.smartworkspace.app.screens.alarm.NotificationWrapper
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object NotificationWrapperDefinition : Lambda<NotificationWrapper>(2), DefinitionFunction<InstanceScope, ParametersHolder, NotificationWrapper> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): NotificationWrapper {
        // NotificationManager is taken from the scope. KeyguardManagerDefinition instead queries
        // the system service directly.
        return NotificationWrapper(
            scope.get(Application::class, null, null),
            scope.get(NotificationManager::class, null, null)
        )
    }
}
