/*
 * Drives the doors tab end to end in Robolectric against a BackendServer on port 8765 and
 * LockStandIn locks. Setup grants location and Bluetooth permissions and switches the adapter on
 * before any test starts MainActivity, and teardown stops the app and the server. Compose screens
 * are read through their unmerged semantics trees, found by walking the activity's views, and
 * clicked through their OnClick actions; the views screens are read with findViewById. Every wait
 * goes through until, which advances the main looper's clock so frames and delayed posts run while
 * the test polls.
 */
package com.dalronor.doors

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.favorites.FavoritesHelper
import com.dalronor.doors.favorites.v2.FavoriteListViewModel
import com.dalronor.doors.favorites.v2.FavoriteViewItem
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.smartworkspace.app.SmartWorkspaceApplication
import com.dalronor.util.koin.Kointainer
import com.dalronor.smartworkspace.app.activities.main.MainActivity
import com.google.android.material.tabs.TabLayout
import de.spardab.hallobloko.R
import java.time.Duration
import com.dalronor.testing.WAIT_MILLIS
import com.dalronor.testing.freeComposeDispatcher
import net.solmedex.DeviceCache
import net.solmedex.sdk.internal.SdkProperty
import java.util.UUID
import com.dalronor.testing.stopApp
import com.dalronor.testing.runTapkeyLoginWork
import com.dalronor.doors.opening.OpenUnitFragment
import com.dalronor.testing.shown
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.lock.LockStandIn

/**
 * The doors tab from the app's own start, against the backend, lock and SDK stand-ins: access
 * points (v2, Compose) where the settings enable their API, units (v1, views) otherwise.
 */
@RunWith(RobolectricTestRunner::class)
class DoorsJobsTest {

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
    /**
     * Started at construction and stopped in tearDown; JUnit makes a new instance for each test,
     * so each test gets its own server.
     */
    private val server = BackendServer(8765).start()

    @Before
    fun bluetoothOn() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // Test WorkManager with the app's configuration, in place before the app's login can
        // enqueue work.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        // Granted and enabled before MainActivity starts, so the screens find Bluetooth usable
        // from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        freeComposeDispatcher()
    }

    @After
    fun tearDown() {
        stopApp()
        server.stop()
    }

    // The main looper runs with its clock: Compose draws frames and the SDK posts delayed steps.
    private fun until(message: () -> String = { "" }, condition: () -> Boolean) {
        // Polls condition until it holds or WAIT_MILLIS of real time pass. Each round runs 16 ms
        // of main-looper time, about one 60 Hz frame, then sleeps 5 ms for work on other threads.
        // The condition is evaluated once more in the assert, so one with side effects, such as
        // advertise calls, runs again there; message() is only built for the assert.
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
        assertTrue(message(), condition())
    }

    private fun startAndLogIn(): MainActivity {
        // setup() takes the activity through create, start and resume with the launcher intent;
        // the login form appears later, hence the wait.
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        until { main.findViewById<View>(R.id.username) != null }
        main.findViewById<TextView>(R.id.username)!!.text = "anna"
        main.findViewById<TextView>(R.id.password)!!.text = "anna-secret-1"
        main.findViewById<View>(R.id.loginButton)!!.performClick()
        // The doors tabs only appear once the login has gone through.
        until { main.findViewById<View>(R.id.doorsTabs) != null }
        return main
    }

    /** The app with the access-point API off (the doors tab shows the units), logged in through its form. */
    private fun startWithUnitsAndLogIn(): MainActivity {
        // Wraps the current BuildConfiguration by delegation, changing only
        // isAccessPointApiEnabled, and overrides it in Koin before the activity starts so its
        // screens read the new value.
        val settings = GlobalContext.get().get<BuildConfiguration>()
        loadKoinModules(module {
            single<BuildConfiguration>(override = true) { object : BuildConfiguration by settings { override val isAccessPointApiEnabled = false } }
        })
        SdkProperty.ALLOW_HTTP.setValue("true")
        return startAndLogIn()
    }

    /**
     * Tab index 1 is the favourites tab in both the Compose and the views layouts.
     */
    private fun MainActivity.favoritesTab() = findViewById<TabLayout>(R.id.doorsTabs)!!.getTabAt(1)!!.select()

    /**
     * A lock with the Tapkey BLE service UUID, advertising as soon as it is made.
     */
    private fun lab() = LockStandIn("00:11:22:33:44:55", "BAASNL/7", BleServiceId.Tapkey.uuid).apply { advertise() }

    // The Compose screens' semantics, as the accessibility services and the UI tests see them.
    private fun View.composeRoots(): List<ViewRootForTest> = when (this) {
        is ViewRootForTest -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).composeRoots() }
        else -> emptyList()
    }

    /**
     * The node and all its descendants, parent before children.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    /**
     * Each node's Text entries joined with the default ", " separator; nodes without text are
     * dropped.
     */
    private fun SemanticsNode.texts() = all().mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } }
    /**
     * Unmerged trees keep each child's text and tag on its own node, so tags inside clickable rows
     * can still be found.
     */
    private fun MainActivity.nodes() = window.decorView.composeRoots().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }
    /**
     * First node with that test tag, or null while none is shown, which lets until poll for a
     * screen.
     */
    private fun MainActivity.node(tag: String) = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    private fun MainActivity.texts() = nodes().mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } }
    /**
     * Runs the node's click action directly; it throws if the node has no OnClick entry or its
     * action is null.
     */
    private fun SemanticsNode.click() = config[SemanticsActions.OnClick].action!!.invoke()

    @Test
    fun nearbyAccessPointOpensOnATapOnceLoggedIntoTapkeyAndAFailingLockShowsTheFailure() {
        val main = startAndLogIn()
        // With no lock advertising yet, the nearby screen reports no doors close by.
        until { main.node("no-nearby-text")?.texts() == listOf("No doors close by") }
        val lab = lab()
        // After advertise, polls until the access point view shows just Lab; on timeout the
        // message lists every text shown.
        until({ "${main.texts()}" }) { main.node("access-point-view")?.texts() == listOf("Lab") }

        // Before the Tapkey login work the app's login enqueued has run, the opening is refused.
        main.node("access-point-view")!!.click()
        until({ "${main.texts()}" }) { "The door could not be opened." in main.texts() }
        // Nothing reached the lock.
        assertEquals(0, lab.opened)
        main.onBackPressedDispatcher.onBackPressed()
        // Runs the Tapkey login work through the test WorkManager and it must succeed; from here
        // the same tap is expected to open the door.
        assertEquals(ListenableWorker.Result.success(), runTapkeyLoginWork(app, Kointainer.koin.get()))
        until { "Not the door you are looking for?" in main.texts() && main.node("access-point-view") != null }
        // Once placed, the hint stands below the access point, not over it in the corner.
        fun hint() = main.nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == "Not the door you are looking for?" }.boundsInRoot
        // A width of 0 means the hint is not placed yet, so its bounds are only compared once it
        // has been laid out.
        until({ "${hint()}" }) { hint().width > 0 }
        val accessPoint = main.node("access-point-view")!!.boundsInRoot
        // Root coordinates grow downwards, so a top at or below the access point's bottom means no
        // overlap.
        assertTrue("${hint()} $accessPoint", hint().top >= accessPoint.bottom)
        main.node("access-point-view")!!.click()
        // The opening screen's state background marks the attempt, and the lock counts one
        // opening.
        until({ "${main.texts()}" }) { main.node("state-background") != null }
        assertEquals(1, lab.opened)
        assertTrue("The door could not be opened." !in main.texts())

        // With resultCode set to 1 the next opening is expected to fail: the failure message shows
        // and opened stays at 1.
        lab.resultCode = 1
        main.onBackPressedDispatcher.onBackPressed()
        until { "Not the door you are looking for?" in main.texts() && main.node("access-point-view") != null }
        main.node("access-point-view")!!.click()
        until({ "${main.texts()}" }) { "The door could not be opened." in main.texts() }
        assertEquals(1, lab.opened)
    }

    @Test
    fun favouritesListAllAccessPointsAStarMovesOneToMyDoorsATapOpensANearbyOne() {
        // Lab advertises before the app starts, and the Tapkey login work runs right after login,
        // so openings can succeed from the outset.
        val lab = lab()
        val main = startAndLogIn()
        assertEquals(ListenableWorker.Result.success(), runTapkeyLoginWork(app, Kointainer.koin.get()))
        main.favoritesTab()
        // Waits until the lab's row is enabled; the main entrance, whose lock never advertises,
        // stays disabled.
        until({ "${main.texts()}" }) { main.node("ap-lab")?.config?.contains(SemanticsProperties.Disabled) == false }
        assertEquals(listOf("Main entrance", "Lab", "Archive"), main.node("list")!!.texts())
        assertTrue(SemanticsProperties.Disabled in main.node("ap-main")!!.config)
        main.node("ap-lab")!!.click()
        until({ "${main.texts()}" }) { main.node("state-background") != null }
        assertEquals(1, lab.opened)
        main.onBackPressedDispatcher.onBackPressed()
        until { main.node("favorite-toggle-ap-main") != null }

        // Starring the main entrance moves it under a My doors heading above All doors.
        main.node("favorite-toggle-ap-main")!!.click()
        until({ "${main.texts()}" }) { main.node("list")!!.texts().take(3) == listOf("My doors", "Main entrance", "All doors") }
        assertEquals(setOf("ap-main"), FavoritesHelper(app).favorites.value) // what the next start reads

        // A far door, as the list showed it before it went out of reach, is not opened.
        val favorites = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
            .childFragmentManager.findFragmentByTag(NearbyContainerViewModel.Page.Favorites.name)!!
        // The fragment is found through the navigation host: its single child, then that child's
        // child tagged with the Favorites page name; single() fails if the host holds more than
        // one. The item claims ap-main is nearby, yet the toast must say it is not, so the view
        // model is expected to judge reach itself.
        ViewModelProvider(favorites)[FavoriteListViewModel::class.java]
            .onAccessPointClicked(FavoriteViewItem("ap-main", "Main entrance", AccessPoint.IconType.Unknown, isNearby = true, isFavorite = true))
        until { ShadowToast.getTextOfLatestToast() == "This door is not nearby." }
    }

    @Test
    fun withoutTheAccessPointApiTheUnitsScreensStarAFavouriteThenOpenTheNearbyUnitWithProgressAndGoBack() {
        // Removes any DeviceCache entry for the main entrance lock's address without colons before
        // the lock is created, as the cache is a process-wide instance.
        DeviceCache.getInstance().remove("C0FFEE000001")
        val main = startWithUnitsAndLogIn()
        // No unit is in reach yet: the empty text and the scanning waves both show.
        until { main.findViewById<View>(R.id.noDoorsText)?.isShown == true }
        assertTrue(main.findViewById<View>(R.id.scanningWaves)!!.isShown)

        main.favoritesTab()
        // Looked up anew on each call, since the list can rebind or replace the row's views.
        fun star() = main.findViewById<RecyclerView>(R.id.favoritesList)?.findViewById<CheckBox>(R.id.favoriteStar)
        until { main.findViewById<RecyclerView>(R.id.favoritesList)?.findViewById<TextView>(R.id.displayName)?.text == "Main entrance" }
        assertEquals("Add Main entrance to favourites", star()!!.contentDescription)
        star()!!.performClick()
        until { star()!!.isChecked && star()!!.contentDescription == "Remove Main entrance from favourites" }
        // Units store their unit ID, unit-main, rather than an access point ID.
        assertEquals(setOf("unit-main"), FavoritesHelper(app).favorites.value)
        (star()!!.parent as View).performClick()
        until { ShadowToast.getTextOfLatestToast() == "This door is not nearby." }

        // The main entrance's lock in reach: the nearby screen shows it, a tap opens it, the screen goes back.
        main.findViewById<TabLayout>(R.id.doorsTabs)!!.getTabAt(0)!!.select()
        // Same colon-free address as the cache entry removed at the start.
        val lock = LockStandIn("C0:FF:EE:00:00:01", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), name = "BlueID-Main", securedObject = "so-main-01").apply { advertise() }
        until { main.findViewById<TextView>(R.id.unitName)?.let { it.isShown && it.text == "Main entrance" } == true }
        // Tapping the unit's target opens OpenUnitFragment.
        main.findViewById<View>(R.id.target)!!.performClick()
        val opening = main.shown<OpenUnitFragment>().requireView()
        // A lock advertises over and over: the opening takes a fresh advertisement.
        until({ "${lock.commands}" }) { if (lock.commands.isEmpty()) lock.advertise(); lock.commands.isNotEmpty() }
        // Success on the target view marks a finished opening; on timeout the state and the
        // opening message are shown.
        until({ "${opening.findViewById<IotUnitImageView>(R.id.target)!!.state} ${opening.findViewById<TextView>(R.id.openingMessage)!!.text}" }) {
            opening.findViewById<IotUnitImageView>(R.id.target)!!.state == IotUnitImageView.State.Success
        }
        assertEquals(1, lock.opened)
        // The opening screen closes by itself and the doors tabs return.
        until { main.findViewById<View>(R.id.openingMessage) == null && main.findViewById<View>(R.id.doorsTabs) != null }
    }

    @Test
    fun withoutTheAccessPointApiANearbyGatewayDoorOpensFromTheList() {
        val main = startWithUnitsAndLogIn()
        main.favoritesTab()
        // gateway = true marks this lock as a gateway; its door appears in the list as Side door.
        val gateway = LockStandIn("C0:FF:EE:00:00:21", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), name = "SB-GW-Side").apply { this.gateway = true }
        // The favourites row titled Side door among the children laid out now, or null.
        fun row() = main.findViewById<RecyclerView>(R.id.favoritesList)?.let { list ->
            (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.displayName)?.text == "Side door" }
        }
        // Advertises on every poll until the side door's image reaches state Default, and only
        // then taps the row.
        until { gateway.advertise(); row()?.findViewById<IotUnitImageView>(R.id.image)?.state == IotUnitImageView.State.Default }
        row()!!.performClick()
        val opening = main.shown<OpenUnitFragment>().requireView()
        until({ "${gateway.commands} ${opening.findViewById<TextView>(R.id.openingMessage)!!.text}" }) {
            if (gateway.commands.isEmpty()) gateway.advertise()
            opening.findViewById<IotUnitImageView>(R.id.target)!!.state == IotUnitImageView.State.Success
        }
        // Exactly one command: the extra advertisements in the loop did not lead to a second
        // opening.
        assertEquals(listOf("open act-side"), gateway.commands)
        assertEquals(1, gateway.opened)
    }
}
