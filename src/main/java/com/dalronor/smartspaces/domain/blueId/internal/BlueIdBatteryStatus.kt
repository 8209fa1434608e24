/*
 * A sealed status that pairs a private label with a public numeric code; Low has code 2.
 */
package com.dalronor.smartspaces.domain.blueId.internal

sealed class BlueIdBatteryStatus(
    private val status: String,
    val code: Int
) {
    object Low : BlueIdBatteryStatus("low", 2)
}
