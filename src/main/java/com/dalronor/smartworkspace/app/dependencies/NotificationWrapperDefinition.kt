/*
 * Creates a NotificationWrapper from the Application and the NotificationManager, both resolved
 * from the scope.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.app.NotificationManager
import com.dalronor.smartworkspace.app.screens.alarm.NotificationWrapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NotificationWrapperDefinition : (Scope, DefinitionParameters) -> NotificationWrapper {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): NotificationWrapper {
        // NotificationManager must itself have a binding in the scope. This wrapper is in turn
        // consumed by AlarmSchedulerDefinition when it builds AlarmNotification.
        return NotificationWrapper(
            scope.get(Application::class, null, null),
            scope.get(NotificationManager::class, null, null)
        )
    }
}
