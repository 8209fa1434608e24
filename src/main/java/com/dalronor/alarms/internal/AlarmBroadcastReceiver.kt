/*
 * Receives alarm broadcasts and forwards each intent to the current AlarmSchedulerImpl instance,
 * after logging the intent.
 */
package com.dalronor.alarms.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

class AlarmBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("AlarmBroadcastReceiver.onReceive($intent)")

        val instance = AlarmSchedulerImpl.instance
        // With no scheduler instance, the alarm is logged as an error and dropped.
        if (instance == null) {
            Timber.e("AlarmSchedulerImpl should not be null!")
        } else {
            instance.dispatchAlarm(intent)
        }
    }
}
