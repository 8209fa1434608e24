/*
 * Tests settings, password change, web view, debug screen, alarms and the push token, starting the
 * launcher MainActivity and logging in through its form against a BackendServer on port 8765.
 * Before each test the ANDROID_ID is fixed and the test WorkManager installed; afterwards the app
 * and then the server are stopped. The main and launched fields are set by startAndLogIn and read
 * by the small view helpers, so those helpers only work after it has run. Alarm tests first start
 * the androidx-startup provider, then read scheduled alarms from the AlarmManager shadow and fire
 * them by hand.
 */
package com.dalronor.smartworkspace.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.main.MainActivity
import com.dalronor.testing.awaitTrue
import com.dalronor.util.koin.Kointainer
import com.dalronor.util.provider.BuildVersionProvider
import de.spardab.hallobloko.R
import java.time.Instant
import com.dalronor.testing.stopApp
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmFragment
import com.dalronor.smartworkspace.app.screens.alarm.AlarmViewModel
import com.dalronor.testing.idle
import com.dalronor.testing.shown
import java.time.Duration
import org.robolectric.android.controller.ActivityController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/**
 * Settings, change password, web view, debug screen, alarms and the push token, from the app's own
 * start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsAlarmsPushJobsTest {

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
    private val server = BackendServer(8765).start()
    private val koin = GlobalContext.get()
    private lateinit var main: MainActivity

    @Before
    fun sdk() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
    }

    @After
    fun tearDown() {
        stopApp()
        server.stop()
    }

    /**
     * Unlike the helper in AppShellJobsTest, this uses isShown, so a view inside a hidden parent
     * counts as absent; a missing view also gives null instead of throwing.
     */
    private fun text(id: Int) = main.findViewById<TextView>(id)?.let { if (it.isShown) it.text.toString() else null }

    private fun click(id: Int) = main.findViewById<View>(id)!!.performClick()

    private fun type(id: Int, text: String) = main.findViewById<EditText>(id)!!.setText(text)

    /**
     * The default is the test user's password from the backend; the password-change test passes
     * the new one.
     */
    private fun logIn(password: String = "anna-secret-1") {
        awaitTrue { main.findViewById<View>(R.id.username) != null }
        type(R.id.username, "anna")
        type(R.id.password, password)
        click(R.id.loginButton)
        val users = koin.get<UserManager>()
        // Waits for both the SDK's Ready status and the settings button being shown, so a test can
        // click it straight away.
        awaitTrue { users.statusLiveData.value == UserManager.Status.Ready && main.findViewById<View>(R.id.settings)?.isShown == true }
    }

    /**
     * Kept so the alarm test can deliver a new intent to the running activity.
     */
    private lateinit var launched: ActivityController<MainActivity>

    private fun startAndLogIn() {
        // Built from the package's launch intent, as the launcher would start it; setup() runs it
        // to resumed before the login form is filled.
        launched = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        main = launched.get()
        logIn()
    }

    private fun startLogInAndOpenSettings() {
        startAndLogIn()
        click(R.id.settings)
        awaitTrue { text(R.id.settingsUsername) == "Anna Berger" }
    }

    private fun logOut() {
        click(R.id.logoutButton)
        // The login form appearing and the logout button going away together mark the logout as
        // done.
        awaitTrue { main.findViewById<View>(R.id.username) != null && main.findViewById<View>(R.id.logoutButton) == null }
    }

    /** Lets the push-token work run and waits until the backend holds a token other than [old]. */
    private fun registeredPushToken(old: String? = null): String {
        val work = WorkManager.getInstance(app)
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        var token: String? = null
        awaitTrue {
            work.getWorkInfosByTag("RegisterPushNotificationTokenWorker").get()
                .filter { it.state == WorkInfo.State.ENQUEUED }.forEach { driver.setAllConstraintsMet(it.id) }
            // The container is looked up again on each poll because logout replaces it; a null
            // device id gives a null token, and the wait continues.
            token = Kointainer.koin.get<DeviceIdDataSource>().getDeviceId()?.let { server.pushToken(it) }
            token != null && token != old
        }
        return token!!
    }

    @Test
    fun settingsShowUserVersionAndLinksAndALinkOpensInTheWebView() {
        startLogInAndOpenSettings()
        assertEquals("anna.berger@example.com", text(R.id.settingsEmail))
        // The version line joins the app version with the SDK version in parentheses.
        assertEquals("1.17.5 (SDK: 1.12.4)", text(R.id.versionName))
        // Only two links are configured, so the third view is hidden and text() gives null.
        assertEquals(listOf("Imprint", "Privacy policy", null), listOf(text(R.id.link1), text(R.id.link2), text(R.id.link3)))
        // Android 9+ has its own switch to remove animations, so the app shows none.
        assertEquals(null, text(R.id.removeAnimationsSwitch))

        click(R.id.link2)
        awaitTrue { main.findViewById<WebView>(R.id.webView) != null }
        assertEquals(server.baseUrl() + "pages/privacy", shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun debugModeAfterTenTapsOnTheVersionAndTheDebugScreenShowsThePushToken() {
        startLogInAndOpenSettings()
        val token = registeredPushToken()
        // Nine taps show nothing; the tenth turns debug mode on, shows the Debug button and shows
        // a toast.
        repeat(9) { click(R.id.versionName) }
        assertEquals(null, text(R.id.debugButton))
        click(R.id.versionName)
        assertEquals("Debug", text(R.id.debugButton))
        assertEquals("Debug mode is on", ShadowToast.getTextOfLatestToast())

        click(R.id.debugButton)
        awaitTrue { text(R.id.firebaseDeviceToken) == token }
    }

    @Test
    fun removeAnimationsOnAnAndroidWithoutTheSystemSwitch() {
        // The build version is overridden to 27 before the app starts, and supportsSdkVersion is
        // true only for 27 and below, so the app reads the device as lacking the system switch and
        // shows its own.
        loadKoinModules(module {
            single<BuildVersionProvider>(override = true) {
                object : BuildVersionProvider {
                    override fun sdkVersion() = 27
                    override fun supportsSdkVersion(sdkVersion: Int) = sdkVersion <= 27
                }
            }
        })
        startLogInAndOpenSettings()
        val switch = main.findViewById<Switch>(R.id.removeAnimationsSwitch)!!
        assertTrue(switch.isShown && !switch.isChecked)
        switch.performClick()
        assertTrue(koin.get<AnimationRepository>().removeAnimations())
        assertTrue(switch.isChecked)
    }

    @Test
    fun changePasswordByItsRulesWrongCurrentRefusedAndTheNewOneWorksAtNextLogin() {
        startLogInAndOpenSettings()
        click(R.id.changePasswordButton)
        awaitTrue { main.findViewById<View>(R.id.newPasswordConfirmation) != null }
        val button = main.findViewById<View>(R.id.changePasswordSubmit)!!
        type(R.id.currentPassword, "not-annas")
        // The submit button stays disabled while the new password is too short or differs from its
        // confirmation, even with a wrong current password; it is enabled once both fields match.
        type(R.id.newPassword, "ab")
        type(R.id.newPasswordConfirmation, "ab")
        assertTrue(!button.isEnabled)
        type(R.id.newPassword, "anna-new-2")
        type(R.id.newPasswordConfirmation, "anna-new-3")
        assertTrue(!button.isEnabled)
        type(R.id.newPasswordConfirmation, "anna-new-2")
        assertTrue(button.isEnabled)

        button.performClick()
        // The wrong current password is refused by the server: an error shows and the progress
        // view hides, and the form stays open for a retry.
        awaitTrue { text(R.id.changePasswordError) != null && !main.findViewById<View>(R.id.progress)!!.isShown }
        type(R.id.currentPassword, "anna-secret-1")
        button.performClick()
        // A successful change returns to settings, which the user's name showing again confirms.
        awaitTrue { text(R.id.settingsUsername) == "Anna Berger" }
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast())

        // Logging out and in with the new password shows the server took the change.
        logOut()
        logIn("anna-new-2")
    }

    @Test
    fun logoutReturnsToTheLoginAndDeletesThePushTokenSoTheNextLoginRegistersANewOne() {
        startLogInAndOpenSettings()
        val first = registeredPushToken()
        logOut()
        assertEquals(null, text(R.id.settingsUsername))
        logIn()
        // The token registered after the new login must differ from the one before logout, which
        // is deleted on logout.
        assertNotEquals(first, registeredPushToken(first))
    }

    private fun startWithScheduledAlarms(): ShadowAlarmManager {
        // The manifest's androidx-startup provider, which Robolectric doesn't run: the process
        // lifecycle that the alarm observer follows.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "de.spardab.hallobloko.androidx-startup")
        startAndLogIn()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Waits until the login's alarm fetch has scheduled at least one alarm.
        awaitTrue { alarms.scheduledAlarms.isNotEmpty() }
        return alarms
    }

    @Test
    fun loggingOutCancelsTheScheduledAlarms() {
        val alarms = startWithScheduledAlarms()
        click(R.id.settings)
        awaitTrue { main.findViewById<View>(R.id.logoutButton) != null }
        logOut()
        awaitTrue { alarms.scheduledAlarms.isEmpty() }
    }

    @Test
    fun aReminderIsNotifiedOnceThoughTheAlarmsAreAskedForAgain() {
        // The alarm is due 15 minutes and 2 seconds from now, so its reminder, 15 minutes earlier,
        // falls about 2 seconds after now; with now T the alarm is at T+902 s and the reminder at
        // T+2 s.
        server.addAlarm("anna", "alarm-stand-up", "Stand-up", Instant.now().plusSeconds(15 * 60 + 2).toString())
        val alarms = startWithScheduledAlarms()
        // Two alarms: the added one and one the server already holds.
        awaitTrue { alarms.scheduledAlarms.size == 2 }
        val reminder = alarms.scheduledAlarms.minBy { it.triggerAtMs }
        // The test waits in real time until the reminder's time has passed, so asking for the
        // alarms again later sees it as past.
        awaitTrue { System.currentTimeMillis() > reminder.triggerAtMs }
        alarms.fireAlarm(reminder)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        awaitTrue { shadowOf(notifications).allNotifications.size == 1 }
        // Cancelling here brings the count back to 0, so any later notification is a repeat.
        notifications.cancelAll() // seen
        // The next poll of the alarms, a minute later; a reminder set again for a past time fires at once.
        var polls = 0
        // LiveData hands an observer the current value on subscribe, so a count of 2 means one
        // further poll has delivered a value.
        koin.get<AlarmDataSource>().liveData.observeForever { polls++ }
        // Advances the main looper's clock by 61 seconds, past the one-minute poll, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        awaitTrue { polls == 2 }
        // Every alarm now set for the past is fired; no notification may follow, since the
        // reminder was already shown.
        alarms.scheduledAlarms.filter { it.triggerAtMs <= System.currentTimeMillis() }.forEach(alarms::fireAlarm)
        idle()
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun tappingTheNotificationShowsTheAlarmListAtItsAlarm() {
        server.addAlarm("anna", "alarm-stand-up", "Stand-up", "2030-03-14T08:00:00Z")
        val alarms = startWithScheduledAlarms()
        awaitTrue { alarms.scheduledAlarms.size == 2 }
        // Stand-up is due 08:00 and the fire drill later, so the alarm with the latest trigger is
        // the fire drill's.
        alarms.fireAlarm(alarms.scheduledAlarms.maxBy { it.triggerAtMs }) // the fire drill's
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        awaitTrue { notifications.allNotifications.size == 1 }
        // The notification's content intent is handed to the running activity as a new intent, as
        // a tap on it would do.
        launched.newIntent(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        val list = main.shown<AlarmFragment>()
        // Position 1, because the earlier stand-up alarm is listed first.
        awaitTrue { ViewModelProvider(list)[AlarmViewModel::class.java].scrollToPosition.value == 1 }
        assertTrue((list.requireView().findViewById<ViewGroup>(R.id.alarmList)!!.getChildAt(1) as TextView).text.startsWith("Fire drill"))
    }

    @Test
    fun alarmFromTheBackendIsScheduledNotifiesWhenItFiresAndIsListed() {
        val alarms = startWithScheduledAlarms()
        // With no alarm added, the server holds one alarm, so single() fails if more or fewer are
        // scheduled.
        val alarm = alarms.scheduledAlarms.single()
        // Notified alarmNotificationThresholdInMillis (15 minutes) before it is due.
        assertEquals(Instant.parse("2030-03-14T08:45:00Z").toEpochMilli(), alarm.triggerAtMs)

        alarms.fireAlarm(alarm)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        awaitTrue { notifications.allNotifications.size == 1 }
        assertEquals("Alarm", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))

        awaitTrue { main.findViewById<View>(R.id.alarms)?.isShown == true }
        click(R.id.alarms)
        // The first list entry starts with the alarm's title and then its date.
        awaitTrue { (main.findViewById<ViewGroup>(R.id.alarmList)?.getChildAt(0) as TextView?)?.text?.startsWith("Fire drill, 14 Mar") == true }
    }
}
