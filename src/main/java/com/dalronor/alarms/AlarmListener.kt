package com.dalronor.alarms

import android.content.Context

/**
 * Called when an alarm fires, with the id, time and data it was scheduled with.
 */
typealias AlarmListener = (context: Context, id: String, whenInEpochMillis: Long, data: String) -> Unit
