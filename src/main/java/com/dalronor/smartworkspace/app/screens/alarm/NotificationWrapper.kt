/*
 * Posts a high-importance notification on the alarms channel. The channel is created before each
 * post on API 26 and later. Tapping the notification opens the app's launch activity with the
 * alarm id as an extra, which AlarmFragment reads as its scroll target.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import de.spardab.hallobloko.R

/**
 * Posts the app's notifications on its alarm channel.
 */
class NotificationWrapper(
    private val application: Application,
    private val notificationManager: NotificationManager
) {
    /** Tapping it opens the app's alarm list at the alarm [alarmId]. */
    fun notify(id: Int, title: String, text: String, alarmId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, application.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // If the package has no launch intent, open stays null and the notification has no tap
        // action. The notification id doubles as the PendingIntent request code, so each alarm
        // gets its own PendingIntent instead of overwriting another alarm's extra.
        val open = application.packageManager.getLaunchIntentForPackage(application.packageName)
            // A running main screen gets the intent as a new one.
            ?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            ?.putExtra(AlarmFragment.SCROLL_TO_ITEM_ID, alarmId)
            ?.let { PendingIntent.getActivity(application, id, it, PendingIntent.FLAG_IMMUTABLE) }
        // Auto-cancel removes the notification once the user taps it.
        val notification = NotificationCompat.Builder(application, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_alarm)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Posting again with the same id replaces that notification rather than adding a second
        // one.
        notificationManager.notify(id, notification)
    }

    private companion object {
        const val CHANNEL_ID = "alarms"
    }
}
