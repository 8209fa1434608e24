/*
 * Answers TimeProvider from the platform clocks: SystemClock uptime and System wall time.
 */
package com.dalronor.libs.time

import android.os.SystemClock

object AndroidTimeProvider : Time.TimeProvider {

    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    override fun currentTimeMillis(): Long = System.currentTimeMillis()
}
