package com.dalronor.smartworkspace.app.screens.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BuildConfiguration

/**
 * Keeps the scheduler in step with the alarms: each upcoming alarm is set
 * alarmNotificationThresholdInMillis before it is due while that time is ahead, and alarms that are
 * gone are deleted.
 */
class AlarmObserver(
    alarms: LiveData<List<Alarm>>,
    lifecycleOwner: LifecycleOwner,
    private val buildConfiguration: BuildConfiguration,
    private val alarmScheduler: AlarmScheduler
) {
    private var scheduledIds = emptySet<String>()

    init {
        alarms.observe(lifecycleOwner, ::onAlarms)
    }

    private fun onAlarms(alarms: List<Alarm>) {
        val now = System.currentTimeMillis()
        val upcoming = alarms.filter { it.whenInEpochMillis > now }
        val ids = upcoming.map { it.id }.toSet()
        (scheduledIds - ids).forEach(alarmScheduler::delete)
        upcoming.forEach {
            val notifyAt = it.whenInEpochMillis - buildConfiguration.alarmNotificationThresholdInMillis
            // Once its time has passed, the notification was given (the scheduler forgot it): not again.
            if (notifyAt > now) alarmScheduler.schedule(it.id, notifyAt, it.title)
        }
        scheduledIds = ids
    }
}
