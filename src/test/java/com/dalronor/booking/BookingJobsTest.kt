/*
 * Drives room booking end to end in Robolectric: each test builds a BackendServer on port 8765 and
 * reaches the SDK's BookingManager and UserManager through the app's global Koin context. Two
 * tests start the app on the bookings tab and act on its screens, reading rows by binding fresh
 * view holders through row; the other two drive RoomScheduleViewModel directly. Setup pins the
 * default time zone to UTC so LocalDate days line up with the Z instants the tests send and
 * expect, and teardown stops the app and server and restores the zone. The backend already holds a
 * locker booking, which every check of its bookings expects first.
 */
package com.dalronor.booking

import android.Manifest
import android.bluetooth.BluetoothManager
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.booking.mybookings.MyBookingsFragment
import com.dalronor.booking.roomschedule.RoomScheduleFragment
import com.dalronor.booking.roomschedule.RoomScheduleViewModel
import com.dalronor.booking.roomselection.RoomSelectionFragment
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.SmartWorkspaceApplication
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.awaitValue
import com.dalronor.testing.selectTab
import com.dalronor.testing.shown
import com.dalronor.testing.startApp
import com.dalronor.testing.startAndLogIn
import java.util.TimeZone
import java.util.UUID
import net.solmedex.DeviceCache
import net.solmedex.sdk.internal.SdkProperty
import com.dalronor.testing.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import stubs.backend.BackendServer
import stubs.lock.LockStandIn

/**
 * Room booking from the app's start (SmartWorkspaceApplication: the SDK and BookingModule in its
 * Koin) on the bookings tab, against the backend stand-in on the settings' URL.
 */
@RunWith(RobolectricTestRunner::class)
class BookingJobsTest {

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
    private val server = BackendServer(8765).start()
    /**
     * Field order matters: koin reads GlobalContext while the test is being constructed, so the
     * application must already have started its Koin context by then.
     */
    private val koin = GlobalContext.get()
    private val bookings = koin.get<BookingManager>()
    /**
     * Captured at construction, before start() switches to UTC, so tearDown can put the original
     * zone back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun start() {
        // With UTC as the default, LocalDate.now() and the T…Z strings built from it refer to the
        // same day, so tomorrow at 10:00Z is a future hour.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        SdkProperty.ALLOW_HTTP.setValue("true")
        // Replaces WorkManager with the test instance using the app's own configuration, so work
        // the app enqueues runs under test control.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
    }

    @After
    fun tearDown() {
        stopApp()
        server.stop()
        TimeZone.setDefault(zone)
    }

    private fun logIn() {
        val users = koin.get<UserManager>()
        // A failed login fails the test here; the wait for Ready afterwards means booking calls
        // only start once the user manager reports that status.
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        users.statusLiveData.awaitValue { it == UserManager.Status.Ready }
    }

    /**
     * All bookings from now up to 2100 on the first page (PageConfig with nulls); any non-success
     * result fails the test through the cast.
     */
    private fun backendBookings() =
        (await { bookings.getBookings(Instant.now().toString(), "2100-01-01T00:00:00Z", PageConfig(null, null)) } as Result.Success).data.items

    /**
     * The schedule view model for unit-room-1 on the given day, built by Koin with those two
     * parameters.
     */
    private fun schedule(day: LocalDate) = koin.get<RoomScheduleViewModel> { parametersOf(day, "unit-room-1") }

    /** The screen's list once it has [rows] rows; showing its last row, as the list does, asks a paged list for more. */
    private fun list(screen: Fragment, rows: Int): RecyclerView {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.list)!!
        // Polls until the adapter has exactly rows items; each poll binds the current last row,
        // which with one-item pages pulls in the next page, so reaching 3 takes several polls. A
        // count that goes past rows never satisfies the wait, and the timeout message shows the
        // last count.
        awaitTrue({ "${list.adapter?.itemCount} rows" }) {
            list.adapter!!.itemCount.also { if (it > 0) row(list, it - 1) } == rows
        }
        return list
    }

    @Test
    fun myBookingsPagedIntoTheCacheAndOneRemoved() {
        // Pages of one booking, so that the list reaches the cache's end twice.
        koin.declare(PagedList.Config.Builder().setPageSize(1).setPrefetchDistance(1).setEnablePlaceholders(false).build(), override = true)
        logIn()
        val tomorrow = LocalDate.now().plusDays(1)
        // Booked through the SDK before the app starts, for tomorrow 10:00 to 11:00 UTC, so the
        // list's first load already has both next to the locker booking.
        await { bookings.createBooking("unit-room-1", "${tomorrow}T10:00:00Z", "${tomorrow}T11:00:00Z", "r1") }
        await { bookings.createBooking("unit-room-2", "${tomorrow}T10:00:00Z", "${tomorrow}T11:00:00Z", "r2") }
        // Logged in already: the app opens on its tabs.
        val myBookings = startApp(app).apply { selectTab(R.id.booking_navigation_graph) }.shown<MyBookingsFragment>()
        val listed = list(myBookings, 3)
        // Rows are read by binding, not from laid-out views, so all three titles can be checked
        // whatever is on screen.
        assertEquals(listOf("Locker 7", "Meeting room 1", "Meeting room 2"), (0..2).map { row(listed, it).title.text.toString() })
        // The second row's action removes Meeting room 1's booking; the list must shrink to two
        // and the backend must drop it too.
        row(listed, 1).action.performClick()
        list(myBookings, 2)
        assertEquals(listOf("Locker 7", "Meeting room 2"), (0..1).map { row(listed, it).title.text.toString() })
        assertEquals(listOf("unit-locker-7", "unit-room-2"), backendBookings().map { it.unitId })
    }

    @Test
    fun theNearbyRoomFirstItsScheduleAndAFreeSlotBooked() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        // Drops any DeviceCache entry under this lock's address written without colons, since the
        // cache is a process-wide instance that can outlive one test.
        DeviceCache.getInstance().remove("C0FFEE000003")
        val lock = LockStandIn("C0:FF:EE:00:00:03", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), name = "BlueID-Room2", securedObject = "so-room-2")
        val main = startAndLogIn(app).apply { selectTab(R.id.booking_navigation_graph) }
        val myBookings = main.shown<MyBookingsFragment>()
        // Only the backend's locker booking is listed yet.
        list(myBookings, 1)
        myBookings.requireView().findViewById<View>(R.id.book_room)!!.performClick()
        val rooms = list(main.shown<RoomSelectionFragment>(), 2)
        // Before the lock advertises, room 1 leads and shows as free.
        assertEquals("Meeting room 1" to "Free now", row(rooms, 0).run { title.text.toString() to detail.text.toString() })
        // The room whose lock is in reach comes first.
        lock.advertise()
        awaitTrue { row(rooms, 0).title.text.toString() == "Meeting room 2 (nearby)" }
        row(rooms, 0).action.performClick()
        // Its day in slots of its shortest booking, an hour; the last one booked.
        val slots = list(main.shown<RoomScheduleFragment>(), 24)
        row(slots, 23).action.performClick()
        awaitTrue { ShadowToast.getTextOfLatestToast() == "Booked" }
        // The same row, bound again after booking, reports the user's own booking.
        awaitTrue { row(slots, 23).detail.text.toString() == "Your booking" }
        assertEquals(listOf("unit-locker-7", "unit-room-2"), backendBookings().map { it.unitId })
        // Two back presses: from the schedule to room selection, then to my bookings.
        main.onBackPressedDispatcher.onBackPressed()
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("Meeting room 2", row(list(main.shown<MyBookingsFragment>(), 2), 1).title.text.toString())
    }

    @Test
    fun aDaysScheduleWithItsTakenSlots() {
        logIn()
        // awaitValue { true } takes the first value the slots emit. 48 slots make half-hour steps
        // over 24 hours; the two taken ones, 09:00 and 09:30, belong to a booking on the backend
        // that is not the user's, so own is false for both.
        val slots = schedule(LocalDate.of(2030, 3, 4)).slots.awaitValue { true }
        assertEquals(48, slots.size)
        assertEquals(listOf(Instant.parse("2030-03-04T09:00:00Z"), Instant.parse("2030-03-04T09:30:00Z")), slots.filter { it.taken }.map { it.startsAt })
        assertEquals(listOf(false, false), slots.filter { it.taken }.map { it.own })
    }

    @Test
    fun anOverlappingSlotRefusedWithItsMessage() {
        logIn()
        val viewModel = schedule(LocalDate.of(2030, 3, 4))
        // Booking the already taken 09:30 slot must come back as the backend's overlap error, and
        // the backend keeps only the locker booking.
        viewModel.book(viewModel.slots.awaitValue { true }.single { it.startsAt == Instant.parse("2030-03-04T09:30:00Z") })
        assertEquals("GraphQL error: overlaps another booking of unit-room-1", (viewModel.result.awaitValue { true }.getOrNull() as Result.Error).throwable.message)
        assertEquals(listOf("unit-locker-7"), backendBookings().map { it.unitId })
    }

    /** The row as the list's adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, position: Int): BookingRowHolder {
        // Always creates view type 0, so the cast holds only for adapters whose type 0 rows use
        // BookingRowHolder. The fresh holder is bound to position, so rows off screen can be read
        // too, and clicking its action runs what the adapter bound.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (adapter.createViewHolder(list, 0) as BookingRowHolder).also { adapter.bindViewHolder(it, position) }
    }
}
