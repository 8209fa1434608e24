package com.dalronor.libs.time

/**
 * A stopwatch started when it is built.
 */
class ElapsedTime(private val timeProvider: Time.TimeProvider) {

    private val start = timeProvider.elapsedRealtime()

    /** Milliseconds since this was built. */
    fun elapsed(): Long = timeProvider.elapsedRealtime() - start
}
