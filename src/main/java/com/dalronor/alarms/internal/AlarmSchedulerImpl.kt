package com.dalronor.alarms.internal

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dalronor.alarms.AlarmListener
import com.dalronor.alarms.AlarmScheduler

/**
 * Sets each alarm on the AlarmManager, with a broadcast to [AlarmBroadcastReceiver] whose request
 * code is initialRequestCode plus the alarm's stored index. The alarms are kept in
 * [AlarmSharedPrefStorage] until they fire or are deleted.
 */
internal class AlarmSchedulerImpl private constructor(
    private val context: Context,
    private val initialRequestCode: Int,
    private val listener: AlarmListener
) : AlarmScheduler {

    private val storage = AlarmSharedPrefStorage(context)

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun schedule(id: String, whenInEpochMillis: Long, data: String) {
        // Only a new or changed alarm is set again.
        storage.add(id, whenInEpochMillis, data) { alarm ->
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.whenInEpochMillis, pendingIntent(alarm))
        }
    }

    override fun delete(id: String) {
        storage.getAlarm(id)?.let { alarmManager.cancel(pendingIntent(it)) }
        storage.delete(id)
    }

    /** An alarm fired: it leaves the storage and the listener gets it. */
    fun dispatchAlarm(intent: Intent) {
        val alarm = intent.getStringExtra(EXTRA_ALARM_ID)?.let { storage.getAlarm(it) } ?: return
        storage.delete(alarm.id)
        listener(context, alarm.id, alarm.whenInEpochMillis, alarm.data)
    }

    private fun pendingIntent(alarm: AlarmData): PendingIntent = PendingIntent.getBroadcast(
        context,
        initialRequestCode + alarm.index,
        Intent(context, AlarmBroadcastReceiver::class.java).putExtra(EXTRA_ALARM_ID, alarm.id),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    companion object {
        private const val EXTRA_ALARM_ID = "com.dalronor.alarms.ALARM_ID"

        @Volatile
        var instance: AlarmSchedulerImpl? = null
            private set

        /** The one scheduler of the application; its first call's arguments stay. */
        @Synchronized
        fun getOrCreate(context: Context, initialRequestCode: Int, listener: AlarmListener): AlarmScheduler =
            instance?.takeIf { it.context == context.applicationContext }
                ?: AlarmSchedulerImpl(context.applicationContext, initialRequestCode, listener).also { instance = it }
    }
}
