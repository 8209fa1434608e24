/*
 * Declares the per-build settings the app reads: tabs, login type, feature switches, PIN and alarm
 * settings, server endpoints, client identity, certificates, version names and test credentials;
 * implementations supply every value.
 */
package com.dalronor.core

interface BuildConfiguration {
    val link1: Link
    val link2: Link
    val link3: Link
    val tabs: List<TabType>
    val tabsEligibleShowingTopBarIcons: List<TabType>
    val loginType: LoginType
    val isForceBluetoothAndLocationEnabled: Boolean

    val isMagnetoTapEnabled: Boolean
    val isAccessPointApiEnabled: Boolean
    val isQrCodeAuthenticationEnabled: Boolean
    val crashOnErrorLog: Boolean
    val isDebugBuildType: Boolean
    val isDebuggableApp: Boolean
    val pinConfiguration: PinConfiguration
    val alarmNotificationThresholdInMillis: Long
    val hasAlarmFeatureEnabled: Boolean

    val oAuthUrl: String
    val baseUrl: String
    val clientId: String
    /**
     * A Set, so a certificate listed twice counts once.
     */
    val certificates: Set<String>
    val feedbackEmail: String
    val pinLength: Int
    val sdkVersionName: String
    val versionName: String
    val testUser: String
    val testPassword: String
    val testToken: String
    /**
     * The unit whose bookable units are the rooms the room booking offers.
     */
    val roomsParentUnitId: String

}
