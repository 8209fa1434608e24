/*
 * Defines scheduling and deletion of alarms by string id, with a factory that obtains the
 * implementation through AlarmSchedulerImpl.getOrCreate.
 */
package com.dalronor.alarms

import android.content.Context
import com.dalronor.alarms.internal.AlarmSchedulerImpl

interface AlarmScheduler {
    fun schedule(id: String, whenInEpochMillis: Long, data: String = "")
    fun delete(id: String)

    object Factory {
        fun get(context: Context, initialRequestCode: Int, listener: AlarmListener): AlarmScheduler {
            return AlarmSchedulerImpl.getOrCreate(context, initialRequestCode, listener)
        }
    }
}
