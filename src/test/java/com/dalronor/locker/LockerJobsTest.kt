/*
 * Drives the lockers tab of MainActivity end to end under Robolectric, using the application's own
 * Koin container, a local BackendServer on port 8765 and LockStandIn locks that advertise through
 * the shadowed Bluetooth adapter. Each test logs in through the login form, switches the bottom
 * navigation to the locker fragment and then works only through visible text. see waits until a
 * string is shown, and tap also waits until it is enabled before clicking. Bookings are checked on
 * the backend through BookingManager, not in the UI. bluetoothOn runs before any screen is built,
 * and tearDown stops the app and the server after every test.
 */
package com.dalronor.locker

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.bluetooth.BluetoothManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.SmartWorkspaceApplication
import com.dalronor.smartworkspace.app.activities.main.MainActivity
import com.dalronor.testing.WAIT_MILLIS
import com.dalronor.testing.await
import com.dalronor.testing.awaitValue
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.spardab.hallobloko.R
import java.time.Duration
import java.util.UUID
import net.solmedex.sdk.api.SdkForAndroid
import net.solmedex.sdk.internal.SdkProperty
import com.dalronor.testing.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.threeten.bp.Instant
import stubs.backend.BackendServer
import stubs.lock.LockStandIn

/**
 * The lockers tab from the app's start (SmartWorkspaceApplication with LockerKoinModule), logged in
 * as Ben, against the backend stand-in on the settings' URL and the BlueID lock stand-in of Locker 11.
 */
@RunWith(RobolectricTestRunner::class)
class LockerJobsTest {

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
    private val server = BackendServer(8765).start()
    /**
     * GlobalContext.get() needs Koin to be started already, so the test relies on the application
     * having started its container before the test instance is created.
     */
    private val koin = GlobalContext.get()
    private val bookings = koin.get<BookingManager>()
    private lateinit var screen: ActivityController<MainActivity>
    /**
     * This is a getter, not a stored value, and screen is assigned only in lockersTab, so reading
     * main before lockersTab throws UninitializedPropertyAccessException.
     */
    private val main get() = screen.get()

    @Before
    fun bluetoothOn() {
        // A fixed ANDROID_ID gives the device the same identifier in every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        SdkProperty.ALLOW_HTTP.setValue("true")
        // Work the app enqueues runs on the test WorkManager, which is set up with the
        // application's own configuration.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        // Location and both Bluetooth permissions are granted up front, before any screen is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The shadow adapter starts enabled in every test;
        // withBluetoothOffTheTabAndAFailedOpeningSaySo turns it off again before building its
        // screen.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
    }

    @After
    fun tearDown() {
        stopApp()
        server.stop()
    }

    private fun lockersTab() {
        // The launcher intent starts MainActivity the way the app icon would, and setup() takes it
        // through create, start and resume.
        screen = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()
        // The login form may appear only after the main looper has run, so the lookup waits
        // instead of running once.
        until("login") { main.findViewById<View>(R.id.username) != null }
        main.findViewById<EditText>(R.id.username)!!.setText("ben")
        main.findViewById<EditText>(R.id.password)!!.setText("ben-secret-2")
        main.findViewById<View>(R.id.loginButton)!!.performClick()
        // Login completion is awaited on UserManager's statusLiveData reaching Ready, not on the
        // UI, before the test looks for the tabs.
        koin.get<UserManager>().statusLiveData.awaitValue { it == UserManager.Status.Ready }
        until("tabs") { main.findViewById<BottomNavigationView>(R.id.tabs)?.isShown == true }
        // Setting selectedItemId switches the bottom navigation as a tap on the lockers item
        // would.
        main.findViewById<BottomNavigationView>(R.id.tabs)!!.selectedItemId = R.id.lockerFragment
    }

    // The main looper's clock advances, as the BLE library and the container post delayed steps.
    private fun until(what: String, condition: () -> Boolean) {
        // WAIT_MILLIS limits the loop in wall-clock time, so a condition that never holds fails
        // the assert below instead of hanging.
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (!condition() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper's virtual clock by 20 ms and sleeps 5 ms of real
            // time so background threads can run. There are at most 200 passes per real second,
            // which is at most 4 seconds of looper time per real second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        // The condition is checked once more after the loop. On failure, the message lists every
        // visible text, so a missed wait shows what the screen held.
        assertTrue("$what; shown: ${shown()}", condition())
    }

    /**
     * Collects texts depth-first in child order. A hidden view drops its whole subtree, and views
     * that are neither TextView nor ViewGroup add nothing. Buttons and EditTexts are TextViews, so
     * their labels and contents count.
     */
    private fun shown(root: View = main.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { shown(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only whole texts match: "Locker 11" alone would not match a view showing "Your locker:
     * Locker 11".
     */
    private fun see(text: String) = until(text) { text in shown() }

    private fun tap(text: String) {
        see(text)
        // find returns the first matching TextView depth-first. isShown on the candidate already
        // requires every ancestor to be visible.
        fun find(root: View): View? = if (root is TextView && root.isShown && root.text.toString() == text) root
        else (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        until("$text enabled") { find(main.window.decorView)?.isEnabled == true }
        // find runs afresh here, so the click goes to whichever matching view exists at that
        // moment.
        find(main.window.decorView)!!.performClick()
    }

    /**
     * Asks the backend, through the container's BookingManager, for bookings from now until 2100
     * and keeps only unit ids starting with unit-locker. A Result other than Success fails the
     * cast with a ClassCastException.
     */
    private fun runningBookings() =
        (await { bookings.getBookings(Instant.now().toString(), "2100-01-01T00:00:00Z", PageConfig(null, null)) } as Result.Success).data.items.map { it.unitId }.filter { it.startsWith("unit-locker") }

    @Test
    fun aFreeLockerIsBookedOpenedAndItsBookingEnded() {
        lockersTab()
        see("Lockers 1st floor")
        tap("Give me a locker")
        see("Your locker: Locker 11")
        // The booking must exist on the backend, not only on the screen.
        assertEquals(listOf("unit-locker-11"), runningBookings())

        // Right after the login, once the BlueID start the login began has synchronised the device
        // (the app doesn't wait for it before an opening): the lock in reach opens.
        val device = SdkForAndroid.getInstance(app)
        until("BlueID") { device.isInitialized && device.securedObjects.any { it.id == "so-locker-11" } }
        // securedObject links this lock to the object the SDK was just waited on to list.
        val lock = LockStandIn("C0:FF:EE:00:00:11", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), name = "BlueID-Locker-11", securedObject = "so-locker-11")
        lock.advertise()
        tap("Open")
        see("Locker 11 is open.")
        // opened counts the openings the lock received; exactly 1 shows that one tap caused one
        // opening.
        assertEquals(1, lock.opened)

        tap("Done")
        tap("End booking")
        see("Your booking of Locker 11 has ended.")
        // An empty list means the ended booking no longer runs from now on.
        assertEquals(emptyList<String>(), runningBookings())
        tap("Done")
        // A second booking: "End booking" ends it, not the first, ended one.
        tap("Give me a locker")
        tap("End booking")
        see("Your booking of Locker 11 has ended.")
        assertEquals(emptyList<String>(), runningBookings())
    }

    /** Ben's gateway locker (sb_gateway) on the 3rd floor booked, and its gateway in reach. */
    private fun gatewayLockerBooked(): LockStandIn {
        lockersTab()
        tap("Not the right lockers?")
        tap("Lockers 3rd floor")
        see("Lockers 3rd floor")
        tap("Give me a locker")
        see("Your locker: Locker 31")
        // The gateway lock has no securedObject, and the tests check the text of the commands it
        // received.
        return LockStandIn("C0:FF:EE:00:00:31", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), name = "SB-GW-31").apply { gateway = true; advertise() }
    }

    @Test
    fun aGatewayLockerIsBookedAndOpened() {
        val gateway = gatewayLockerBooked()
        tap("Open")
        see("Locker 31 is open.")
        // commands records every command the gateway got, in order; here there is a single one,
        // naming act-locker-31.
        assertEquals(listOf("open act-locker-31"), gateway.commands)
        assertEquals(1, gateway.opened)
    }

    @Test
    fun aGatewaysDenialShowsTheErrorScreen() {
        // With resultCode set to 1, the test expects the error screen, the same single command and
        // no counted opening.
        val gateway = gatewayLockerBooked().apply { resultCode = 1 }
        tap("Open")
        see("The locker could not be opened.")
        assertEquals(listOf("open act-locker-31"), gateway.commands)
        assertEquals(0, gateway.opened)
    }

    @Test
    fun withNoLockerFreeTheScreenSaysSoAndAnotherGroupIsPicked() {
        lockersTab()
        tap("Give me a locker")
        see("Your locker: Locker 11")
        // Back to the tab, through another one.
        main.findViewById<BottomNavigationView>(R.id.tabs)!!.selectedItemId = R.id.spaces_navigation
        main.findViewById<BottomNavigationView>(R.id.tabs)!!.selectedItemId = R.id.lockerFragment
        see("No locker is free here.")
        see("Your locker: Locker 11")
        tap("Try other lockers")
        see("Lockers 1st floor")
        tap("Lockers 3rd floor")
        see("Give me a locker")
        see("Lockers 3rd floor")
        tap("Give me a locker")
        // Polled with until because the second booking may reach the backend after the tap
        // returns. The list must match in this order.
        until("booked") { runningBookings() == listOf("unit-locker-11", "unit-locker-31") }
    }

    @Test
    fun failedOpeningAndEndingShowTheErrorScreen() {
        lockersTab()
        tap("Give me a locker")
        // No lock advertises: the opening fails.
        tap("Open")
        see("The locker could not be opened.")
        tap("Done")
        tap("Your locker: Locker 11")
        // The backend is gone: ending the booking fails.
        server.stop()
        tap("End booking")
        see("The booking could not be ended.")
    }

    @Test
    fun aFailedBookingShowsTheErrorScreen() {
        lockersTab()
        see("Give me a locker")
        // The server stops only after the tab has shown its button, so the booking request is the
        // call that fails.
        server.stop()
        tap("Give me a locker")
        see("The locker could not be booked.")
    }

    @Test
    fun withBluetoothOffTheTabAndAFailedOpeningSaySo() {
        // The adapter is turned off and the state-change broadcast is sent before lockersTab, so
        // the tab is built with Bluetooth already off.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        lockersTab()
        see("Bluetooth is off. Turn it on to open lockers.")
        tap("Give me a locker")
        tap("Open")
        see("Bluetooth is off. Turn it on to open lockers.")
        // The Bluetooth message is expected in place of the generic opening error, not next to it.
        assertTrue("The locker could not be opened." !in shown())
    }
}
