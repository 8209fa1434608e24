package com.dalronor.booking

import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.booking.mybookings.MyBookingsViewModel
import com.dalronor.booking.roomschedule.RoomScheduleViewModel
import com.dalronor.booking.roomselection.RoomSelectionViewModel
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import com.dalronor.smartworkspace.app.SmartWorkspaceApplication
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.awaitValue
import java.util.TimeZone
import kotlin.time.Duration
import kotlinx.coroutines.flow.flowOf
import net.solmedex.sdk.internal.SdkProperty
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import stubs.backend.BackendServer

/**
 * Room booking from the app's start (SmartWorkspaceApplication: the SDK and BookingModule in its
 * Koin), against the backend stand-in on the settings' URL.
 */
@RunWith(RobolectricTestRunner::class)
class BookingJobsTest {

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
    private val server = BackendServer(8765).start()
    private val koin = GlobalContext.get()
    private val bookings = koin.get<BookingManager>()
    private var nearby: IotUnit? = null
    private val zone = TimeZone.getDefault()

    @Before
    fun login() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        SdkProperty.ALLOW_HTTP.setValue("true")
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        val users = koin.get<UserManager>()
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        users.statusLiveData.awaitValue { it == UserManager.Status.Ready }
        // UnitControllerImpl finds units nearby over BLE, and the stand-in's rooms have no lock:
        // here, the room it would find nearby.
        koin.declare<UnitController>(object : UnitController {
            override val statusLiveData get() = TODO()
            override fun getUnits(availability: Availability, sorting: Sorting, type: IotUnit.Type, samplePeriod: Duration?) =
                flowOf(listOfNotNull(nearby?.takeIf { type == it.type }))
            override fun openLiveData(openable: Openable, cancellationSignal: CancellationSignal) = TODO()
            override fun openAsLiveData(unitId: String, cancellationSignal: CancellationSignal) = TODO()
        }, override = true)
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
        TimeZone.setDefault(zone)
    }

    private fun backendBookings() =
        (await { bookings.getBookings(Instant.now().toString(), "2100-01-01T00:00:00Z", PageConfig(null, null)) } as Result.Success).data.items

    private fun schedule(day: LocalDate) = koin.get<RoomScheduleViewModel> { parametersOf(day, "unit-room-1") }

    @Test
    fun myBookingsPagedIntoTheCacheAndOneRemoved() {
        // Pages of one booking, so that the list reaches the cache's end twice.
        koin.declare(PagedList.Config.Builder().setPageSize(1).setPrefetchDistance(1).setEnablePlaceholders(false).build(), override = true)
        // My bookings reach a year ahead.
        val tomorrow = LocalDate.now().plusDays(1)
        await { bookings.createBooking("unit-room-1", "${tomorrow}T10:00:00Z", "${tomorrow}T11:00:00Z", "r1") }
        await { bookings.createBooking("unit-room-2", "${tomorrow}T10:00:00Z", "${tomorrow}T11:00:00Z", "r2") }
        val viewModel = koin.get<MyBookingsViewModel>()
        // Showing the last row, as the list's adapter does, asks for the next page.
        val listed = viewModel.bookings.awaitValue { if (it.isNotEmpty()) it.loadAround(it.size - 1); it.size == 3 }
        assertEquals(listOf("unit-locker-7", "unit-room-1", "unit-room-2"), listed.map { it.unitId })
        viewModel.remove(listed[1]!!)
        assertEquals(listOf("unit-locker-7", "unit-room-2"), viewModel.bookings.awaitValue { it.size == 2 }.map { it.unitId })
        assertEquals(listOf("unit-locker-7", "unit-room-2"), backendBookings().map { it.unitId })
    }

    @Test
    fun roomsListedWithTheNearbyOneFirst() {
        val rooms = koin.get<RoomSelectionViewModel>().rooms.awaitValue { true }
        assertEquals(listOf("unit-room-1", "unit-room-2"), rooms.map { it.id })
        assertEquals(listOf(null, null), rooms.map { it.busyUntil })
        nearby = IotUnit("unit-room-2", "Meeting room 2", IotUnit.Type.UNKNOWN, nearbyRssi = -60)
        assertEquals(listOf("unit-room-2", "unit-room-1"), koin.get<RoomSelectionViewModel>().rooms.awaitValue { true }.map { it.id })
    }

    @Test
    fun aDaysScheduleWithItsTakenSlots() {
        val slots = schedule(LocalDate.of(2030, 3, 4)).slots.awaitValue { true }
        assertEquals(48, slots.size)
        assertEquals(listOf(Instant.parse("2030-03-04T09:00:00Z"), Instant.parse("2030-03-04T09:30:00Z")), slots.filter { it.taken }.map { it.startsAt })
        assertEquals(listOf(false, false), slots.filter { it.taken }.map { it.own })
    }

    @Test
    fun aFreeSlotBookedIsInMyBookingsAndTheBackend() {
        val myBookings = koin.get<MyBookingsViewModel>()
        myBookings.bookings.awaitValue { it.size == 1 }
        val viewModel = schedule(LocalDate.of(2030, 3, 4))
        viewModel.book(viewModel.slots.awaitValue { true }.single { it.startsAt == Instant.parse("2030-03-04T10:00:00Z") })
        assertTrue(viewModel.result.awaitValue { true }.getOrNull() is Result.Success)
        assertTrue(viewModel.slots.awaitValue { slots -> slots.any { it.own } }.single { it.own }.startsAt == Instant.parse("2030-03-04T10:00:00Z"))
        assertEquals(listOf("unit-locker-7", "unit-room-1"), backendBookings().map { it.unitId })
        assertEquals(listOf("unit-locker-7", "unit-room-1"), myBookings.bookings.awaitValue { it.size == 2 }.map { it.unitId })
    }

    @Test
    fun anOverlappingSlotRefusedWithItsMessage() {
        val viewModel = schedule(LocalDate.of(2030, 3, 4))
        viewModel.book(viewModel.slots.awaitValue { true }.single { it.startsAt == Instant.parse("2030-03-04T09:30:00Z") })
        assertEquals("GraphQL error: overlaps another booking of unit-room-1", (viewModel.result.awaitValue { true }.getOrNull() as Result.Error).throwable.message)
        assertEquals(listOf("unit-locker-7"), backendBookings().map { it.unitId })
    }

    @Test
    fun theBookingScreensFromMyBookingsToABookedSlotAndBack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = NavHostFragment.create(R.xml.booking_navigation_graph)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        fun list(rows: Int): RecyclerView {
            var list: RecyclerView? = null
            awaitTrue { list = host.childFragmentManager.primaryNavigationFragment?.view?.findViewById(R.id.list); list?.adapter?.itemCount == rows }
            return list!!
        }
        list(1)
        activity.findViewById<View>(R.id.book_room)!!.performClick()
        val rooms = list(2)
        assertEquals("Meeting room 1" to "Free now", row(rooms, 0).run { title.text.toString() to detail.text.toString() })
        row(rooms, 0).action.performClick()
        row(list(48), 47).action.performClick()
        awaitTrue { ShadowToast.getTextOfLatestToast() == "Booked" }
        host.navController.popBackStack(R.id.myBookingsFragment, false)
        assertEquals("unit-room-1", row(list(2), 1).title.text.toString())
    }

    /** The row as the list's adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, position: Int): BookingRowHolder {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (adapter.createViewHolder(list, 0) as BookingRowHolder).also { adapter.bindViewHolder(it, position) }
    }
}
