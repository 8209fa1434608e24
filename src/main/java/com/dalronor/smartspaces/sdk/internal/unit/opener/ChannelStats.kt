package com.dalronor.smartspaces.sdk.internal.unit.opener

import com.dalronor.smartspaces.backend.model.Statistics

/** The timings of one channel of an opening, from its creation on, in epoch milliseconds. */
internal class ChannelStats(private val name: String) {
    private val startedAt = System.currentTimeMillis()
    private var connectingEndedAt: Long? = null
    private var stoppedAt: Long? = null

    fun markConnectingEndNow() {
        connectingEndedAt = System.currentTimeMillis()
    }

    fun markStopTimeNow() {
        stoppedAt = System.currentTimeMillis()
    }

    fun applyToProcess(statistics: Statistics) {
        statistics.channels += Statistics.Channel(name, startedAt, connectingEndedAt, stoppedAt)
    }
}
