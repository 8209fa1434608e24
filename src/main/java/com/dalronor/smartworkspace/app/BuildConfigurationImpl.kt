/*
 * Loads the build_configuration properties resource once, at construction, and computes every
 * setting from it while the instance is built. Each value is read as a trimmed string, with a
 * missing key giving an empty string. It is then converted per setting into a flag, link, tab
 * list, enum, number or certificate set.
 */
package com.dalronor.smartworkspace.app

import android.content.res.Resources
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.Link
import com.dalronor.core.LoginType
import com.dalronor.core.PinConfiguration
import com.dalronor.core.TabType
import com.dalronor.smartworkspace.app.tabs.FeatureTab
import de.spardab.hallobloko.R
import java.util.Properties

/**
 * The build's settings, read from res/raw/build_configuration.properties.
 */
class BuildConfigurationImpl(resources: Resources) : BuildConfiguration {

    private val settings = Properties().apply {
        resources.openRawResource(R.raw.build_configuration).use { load(it) }
    }

    /**
     * A missing key and a blank value read alike.
     */
    private fun string(key: String): String = settings.getProperty(key, "").trim()
    /**
     * Only text equal to true, ignoring case, gives true; anything else, including a missing key,
     * gives false.
     */
    private fun flag(key: String): Boolean = string(key).toBoolean()
    /**
     * A link reads two keys; for example, link1 reads link1.title and link1.url.
     */
    private fun link(key: String) = Link(string("$key.title"), string("$key.url"))

    override val link1 = link("link1")
    override val link2 = link("link2")
    override val link3 = link("link3")
    override val tabs: List<TabType> = FeatureTab.from(string("tabs"))
    override val tabsEligibleShowingTopBarIcons: List<TabType> = FeatureTab.from(string("tabsEligibleShowingTopBarIcons"))
    override val loginType = LoginType.from(string("loginType"), string("redirectScheme"))
    override val isForceBluetoothAndLocationEnabled = flag("isForceBluetoothAndLocationEnabled")
    override val isMagnetoTapEnabled = flag("isMagnetoTapEnabled")
    override val isAccessPointApiEnabled = flag("isAccessPointApiEnabled")
    override val isQrCodeAuthenticationEnabled = flag("isQrCodeAuthenticationEnabled")
    override val crashOnErrorLog = flag("crashOnErrorLog")
    override val isDebugBuildType = flag("isDebugBuildType")
    override val isDebuggableApp = flag("isDebuggableApp")
    /**
     * valueOf needs the exact name of a PinConfiguration constant, otherwise construction throws.
     */
    override val pinConfiguration = PinConfiguration.valueOf(string("pinConfiguration"))
    override val alarmNotificationThresholdInMillis = string("alarmNotificationThresholdInMillis").toLong()
    override val hasAlarmFeatureEnabled = flag("hasAlarmFeatureEnabled")
    override val oAuthUrl = string("oAuthUrl")
    override val baseUrl = string("baseUrl")
    override val clientId = string("clientId")
    /**
     * The value is comma-separated. For example, "a, b,,c" gives the set a, b, c, because parts
     * are trimmed and empty ones dropped.
     */
    override val certificates = string("certificates").split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    override val feedbackEmail = string("feedbackEmail")
    override val pinLength = string("pinLength").toInt()
    override val sdkVersionName = string("sdkVersionName")
    override val versionName = string("versionName")
    override val testUser = string("testUser")
    override val testPassword = string("testPassword")
    override val testToken = string("testToken")
    override val roomsParentUnitId = string("roomsParentUnitId")
}
