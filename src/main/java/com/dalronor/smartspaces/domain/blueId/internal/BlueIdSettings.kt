/*
 * Immutable settings holding the host name, API key and server time threshold.
 */
package com.dalronor.smartspaces.domain.blueId.internal

internal data class BlueIdSettings(
    val trustCenterHostName: String,
    val apiKey: String,
    val serverTimeThreshold: Long
)
