package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/**
 * Timings of one opening request, one entry per channel tried. Times are epoch milliseconds.
 */
class Statistics(@SerializedName("request_id") val requestId: String) {

    @SerializedName("channels")
    val channels: MutableList<Channel> = mutableListOf()

    class Channel(
        @SerializedName("name") val name: String,
        @SerializedName("started_at") val startedAt: Long,
        @SerializedName("connecting_ended_at") val connectingEndedAt: Long?,
        @SerializedName("stopped_at") val stoppedAt: Long?
    )
}
