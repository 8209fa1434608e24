/*
 * Produces the AlarmScheduler in two steps. First an AlarmNotification is assembled from the
 * scope's Resources and NotificationWrapper. Then AlarmSchedulerProvider combines it with the
 * Application, the AlarmScheduler.Factory companion and the build configuration given at
 * construction, and its alarmScheduler property is returned.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.content.res.Resources
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.screens.alarm.AlarmNotification
import com.dalronor.smartworkspace.app.screens.alarm.AlarmSchedulerProvider
import com.dalronor.smartworkspace.app.screens.alarm.NotificationWrapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class AlarmSchedulerDefinition(
    private val buildConfiguration: BuildConfiguration
) : (Scope, DefinitionParameters) -> AlarmScheduler {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): AlarmScheduler {
        val alarmNotification = AlarmNotification(
            scope.get(Resources::class, null, null),
            scope.get(NotificationWrapper::class, null, null)
        )

        // AlarmScheduler.Factory is passed directly as a value rather than resolved from the
        // scope, so changing the factory means editing this call, not a container binding.
        return AlarmSchedulerProvider(
            scope.get(Application::class, null, null),
            alarmNotification,
            AlarmScheduler.Factory,
            buildConfiguration
        ).alarmScheduler
    }
}
