/*
 * Picks the alarm scheduler once, at construction: with the alarm feature enabled it comes from
 * the factory and turns each fired alarm's id into a notification, otherwise it is an
 * AlarmNoOpScheduler.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.content.Context
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BuildConfiguration

class AlarmSchedulerProvider(
    context: Context,
    alarmNotification: AlarmNotification,
    factory: AlarmScheduler.Factory,
    buildConfiguration: BuildConfiguration
) {
    val alarmScheduler: AlarmScheduler = if (buildConfiguration.hasAlarmFeatureEnabled) {
        // The callback uses only the id argument and ignores the other three.
        factory.get(context, INITIAL_REQUEST_CODE) { _, id, _, _ ->
            alarmNotification.sendAlarmNotification(id)
        }
    } else {
        AlarmNoOpScheduler()
    }

    private companion object {
        /**
         * The alarms' PendingIntent request codes are this plus each alarm's stored index.
         */
        private const val INITIAL_REQUEST_CODE = 10_000
    }
}
