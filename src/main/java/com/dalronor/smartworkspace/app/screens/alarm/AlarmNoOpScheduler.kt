package com.dalronor.smartworkspace.app.screens.alarm

import com.dalronor.alarms.AlarmScheduler

/**
 * The scheduler of builds without the alarm feature: nothing is ever set.
 */
class AlarmNoOpScheduler : AlarmScheduler {
    override fun schedule(id: String, whenInEpochMillis: Long, data: String) = Unit

    override fun delete(id: String) = Unit
}
