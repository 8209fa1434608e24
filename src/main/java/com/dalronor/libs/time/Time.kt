package com.dalronor.libs.time

object Time {

    /**
     * Source of the current time, so consumers can be given a fake clock.
     */
    interface TimeProvider {
        /** Milliseconds since boot, including deep sleep; never jumps with wall-clock changes. */
        fun elapsedRealtime(): Long

        /** Wall-clock milliseconds since the epoch. */
        fun currentTimeMillis(): Long
    }

    /**
     * Starts a stopwatch on the monotonic clock of [AndroidTimeProvider].
     */
    fun elapsed(): ElapsedTime = ElapsedTime(AndroidTimeProvider)
}
