/*
 * Posts the notification for one alarm with fixed title and text. It is keyed by the alarm id's
 * hash, so a repeat for the same alarm replaces the earlier one, and the id itself travels along
 * as the tap target.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.content.res.Resources
import de.spardab.hallobloko.R

/**
 * The notification of a due alarm, one per alarm id.
 */
class AlarmNotification(
    private val resources: Resources,
    private val notificationWrapper: NotificationWrapper
) {
    fun sendAlarmNotification(id: String) {
        notificationWrapper.notify(
            id.hashCode(),
            resources.getString(R.string.alarm_notification_title),
            resources.getString(R.string.alarm_notification_text),
            id
        )
    }
}
