/*
 * Runs the booking manager, the IoT device controller, the GraphQl client and the refresh handler
 * against a local BackendServer. They are wired in one Koin graph: sdkTestGraph plus a module
 * binding the booking use cases and implementations. @Before logs a user in through
 * UserRepository. Each test then drives BookingManager through BookingManagerDecorator, either
 * with suspend calls wrapped in await or by reading LiveData with awaitValue until a predicate
 * holds. JUnit builds a new instance for every test, so each test starts its own server and builds
 * its own graph.
 */
package com.dalronor.smartspaces.sdk

import android.app.Application
import androidx.lifecycle.LiveData
import com.dalronor.observable.MutableObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.iot.SetIotDeviceStateMutation
import com.dalronor.smartspaces.apollo.user.GetUserQuery
import com.dalronor.smartspaces.backend.BackendBookingRepository
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.internal.koin.CreateBookingUseCaseDefinition
import com.dalronor.smartspaces.domain.internal.koin.GetBookableParametersUseCaseDefinition
import com.dalronor.smartspaces.domain.internal.koin.GetBookableUnitsUseCaseDefinition
import com.dalronor.smartspaces.domain.internal.koin.GetBookingsUseCaseDefinition
import com.dalronor.smartspaces.domain.internal.koin.GetScheduleUseCaseDefinition
import com.dalronor.smartspaces.domain.internal.koin.RemoveBookingUseCaseSingle
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.smartspaces.sdk.internal.RefreshHandler
import com.dalronor.smartspaces.sdk.internal.Refreshable
import com.dalronor.smartspaces.sdk.internal.booking.BookingManagerImpl
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapper
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapperImpl
import com.dalronor.smartspaces.sdk.internal.decorator.BookingManagerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.GraphQlDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.IotDeviceControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.RefreshHandlerDecorator
import com.dalronor.smartspaces.sdk.internal.graphql.GraphQlImpl
import com.dalronor.smartspaces.sdk.internal.iot.GetIotDeviceDetailsUseCase
import com.dalronor.smartspaces.sdk.internal.iot.IotDeviceControllerImpl
import com.dalronor.smartspaces.sdk.internal.iot.IotDeviceControllerStatus
import com.dalronor.smartspaces.sdk.internal.iot.SetIotDeviceStateUseCase
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import com.dalronor.testing.await
import com.dalronor.testing.awaitValue
import com.dalronor.testing.sdkTestGraph
import stubs.backend.BackendServer

/** Bookings, schedules, units, IoT devices, GraphQl and refresh against the backend stand-in, joined as SdkKoinModule joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookingIotJobsTest {

    /**
     * The Robolectric application, passed to the graph as the Android context.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Started at construction; tearDown stops it after every test.
     */
    private val server = BackendServer(0).start()
    private lateinit var koin: Koin
    private lateinit var bookings: BookingManager
    /**
     * The unit booked throughout. The overlap and schedule checks show it already holds another
     * user's booking from 09:00 to 10:00 on the day the tests use.
     */
    private val room = "unit-room-1"

    @Before
    fun login() {
        koin = sdkTestGraph(app, server.baseUrl(), module {
            single(definition = GetBookingsUseCaseDefinition)
            single(definition = RemoveBookingUseCaseSingle)
            single(definition = GetBookableUnitsUseCaseDefinition)
            single(definition = GetScheduleUseCaseDefinition)
            single(definition = GetBookableParametersUseCaseDefinition)
            single(definition = CreateBookingUseCaseDefinition)
            // The same BackendInterface singleton serves as the booking repository. The cast
            // throws ClassCastException if that implementation is not also a
            // BackendBookingRepository.
            single<BackendBookingRepository> { get<BackendInterface>() as BackendBookingRepository }
            single { UnitParser() }
            single<BookingMapper> { BookingMapperImpl(get<BackendInterface>(), get(), get()) }
            // Its nine constructor arguments are resolved by type from this module and the test
            // graph. Every needed type must be bound somewhere, or get throws.
            single<BookingManager> { BookingManagerImpl(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
            // The user status UserManagerImpl would give: signed in.
            single { IotDeviceControllerStatus(MutableObservableData<UserManager.Status>().apply { value = UserManager.Status.Ready }) }
            single<IotDeviceController> { IotDeviceControllerImpl(get(), get(), get(), get()) }
            single { GetIotDeviceDetailsUseCase(get()) }
            single { SetIotDeviceStateUseCase(get()) }
            single<GraphQl> { GraphQlImpl(get(), get()) }
            // RefreshHandler over the backend; refreshFetchesTheBookingsAgain reaches it through
            // RefreshHandlerDecorator.
            single<Refreshable> { RefreshHandler(get<BackendInterface>()) }
        })
        val users = koin.get<UserRepository>()
        // Tests reach the manager only through this decorator, wrapped around the bound instance.
        bookings = BookingManagerDecorator(koin.get())
        // Every test needs a signed-in user, so a failed login fails setup before any test body
        // runs.
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun myBookingsCarryTheirUnits() {
        // awaitValue skips values until the predicate holds, so earlier values whose single
        // booking has no unit yet are ignored. The test then expects exactly one booking.
        val mine = bookings.myBookingsLiveData.awaitValue { it.data?.singleOrNull()?.iotUnit != null }.data.single()
        // Whole-object equality covers the id, the unit with all its fields, and the start and end
        // as epoch milliseconds.
        assertEquals(Booking("bk-1", IotUnit("unit-locker-7", "Locker 7", IotUnit.Type.LOCKER_BOX, IotUnit.HardwareType.SB_GATEWAY, "act-locker-7", "open", null, "SB-GW-07"), 1736150400000, 1893952800000), mine)
    }

    @Test
    fun createBookingRefusesOverlapAndRepeatsByRequestId() {
        // Ben's booking of the room runs 09:00-10:00.
        assertTrue(await { bookings.createBooking(room, "2030-03-04T09:30:00Z", "2030-03-04T10:30:00Z", "r1") } is Result.Error)
        // Starting at 10:00, exactly when the other booking ends, is accepted: touching periods do
        // not count as an overlap.
        val made = await { bookings.createBooking(room, "2030-03-04T10:00:00Z", "2030-03-04T11:00:00Z", "r2") } as Result.Success
        assertEquals(room, made.data.unitId)
        // A second call with request id r2 but new times, 12:00 to 13:00, returns the booking
        // already made. The request id, not the times, decides whether a booking is new.
        assertEquals(made.data, (await { bookings.createBooking(room, "2030-03-04T12:00:00Z", "2030-03-04T13:00:00Z", "r2") } as Result.Success).data)
        // PageConfig(null, null) gives no page size or key. Only the user's own booking of the day
        // comes back, not the other user's 09:00 one.
        val page = (await { bookings.getBookings("2030-03-04T00:00:00Z", "2030-03-05T00:00:00Z", PageConfig(null, null)) } as Result.Success).data
        assertEquals(listOf(made.data), page.items)
    }

    @Test
    fun createBookingInClusterTakesFirstFreeUnitUntilNoneIsLeft() {
        val now = System.currentTimeMillis()
        // The cluster booking is made only after the user's bookings have loaded with their units.
        bookings.myBookingsLiveData.awaitValue { it.data?.firstOrNull()?.iotUnit != null }
        // Waits for the first value that is no longer EXECUTING, which is the final SUCCESS or
        // FAIL.
        val booked = bookings.createBookingInClusterLiveData("unit-lockers", now).awaitValue { it.status != Response.Status.EXECUTING }
        // unit-locker-7 already holds the user's booking, so the first free unit under
        // unit-lockers is unit-locker-8. A booking made this way has no end time.
        assertEquals("unit-locker-8", booked.data.iotUnit?.id)
        assertEquals(null, booked.data.endsAt)
        // With both lockers taken, a second cluster booking at the same moment ends in FAIL.
        assertEquals(Response.Status.FAIL, bookings.createBookingInClusterLiveData("unit-lockers", now).awaitValue { it.status != Response.Status.EXECUTING }.status)
        val unit = IotUnit(room, null, IotUnit.Type.UNKNOWN)
        // The returned booking carries back the IotUnit that was passed in, compared by equality.
        assertEquals(unit, bookings.createBookingLiveData(unit, now, now + 60_000).awaitValue { it.status != Response.Status.EXECUTING }.data.iotUnit)
    }

    @Test
    fun endBookingNow() {
        val booking = bookings.myBookingsLiveData.awaitValue { it.data?.isNotEmpty() == true }.data.single()
        assertEquals(Response.Status.SUCCESS, bookings.endBookingNowLiveData(booking).awaitValue { it.status != Response.Status.EXECUTING }.status)
        // My bookings are the running ones: the ended booking leaves them.
        bookings.myBookingsLiveData.awaitValue { it.data?.isEmpty() == true }
    }

    @Test
    fun removeBooking() {
        val made = (await { bookings.createBooking(room, "2030-03-05T10:00:00Z", "2030-03-05T11:00:00Z", "r3") } as Result.Success).data
        // The first removal succeeds; the second finds the booking gone and returns an Error.
        assertTrue(await { bookings.removeBooking(made.id) } is Result.Success)
        assertTrue(await { bookings.removeBooking(made.id) } is Result.Error)
        // Over a range wide enough to hold every booking, only one is left, so the removed one is
        // gone.
        assertEquals(1, (await { bookings.getBookings("2000-01-01T00:00:00Z", "2100-01-01T00:00:00Z", PageConfig(null, null)) } as Result.Success).data.items.size)
    }

    @Test
    fun schedulesOfAUnitForAPeriodMarkOwnBookingsAndPage() {
        // Books 10:00 to 11:00, right after the other user's 09:00 to 10:00 booking, so the day
        // holds one foreign period and one own period.
        await { bookings.createBooking(room, "2030-03-04T10:00:00Z", "2030-03-04T11:00:00Z", "r4") }
        val day = LocalDate.of(2030, 3, 4)
        // The boolean marks the user's own period: false for the foreign booking, true for the one
        // just made.
        val expected = listOf(TimePeriod("2030-03-04T09:00:00Z", "2030-03-04T10:00:00Z", false), TimePeriod("2030-03-04T10:00:00Z", "2030-03-04T11:00:00Z", true))
        val unit = IotUnit(room, null, IotUnit.Type.UNKNOWN)
        // The LiveData variant takes a first and a last date plus a unit, and gives both periods
        // in start order.
        assertEquals(expected, bookings.getSchedulesLiveData(day, day, unit).awaitValue { it.status != Response.Status.EXECUTING }.data)
        // With a page size of 1, the first page holds only the 09:00 period and a key for the next
        // page.
        val first = (await { bookings.getSchedules(room, "2030-03-04T00:00:00Z", "2030-03-05T00:00:00Z", PageConfig(1, null)) } as Result.Success).data
        assertEquals(expected.take(1), first.items)
        // Passing the first page's key gives the 10:00 period. With nothing after it, nextPageKey
        // is null.
        val second = (await { bookings.getSchedules(room, "2030-03-04T00:00:00Z", "2030-03-05T00:00:00Z", PageConfig(1, first.nextPageKey())) } as Result.Success).data
        assertEquals(expected.drop(1), second.items)
        assertEquals(null, second.nextPageKey())
        // Without a unit: the user's own bookings of the period.
        assertEquals(expected.drop(1), bookings.getSchedulesLiveData(day, day, null).awaitValue { it.status != Response.Status.EXECUTING }.data)
    }

    @Test
    fun bookableParameters() {
        // The room's parameters come back as three numbers; unit-main gives an Error instead.
        assertEquals(BookableParams(30, 240, 30), (await { bookings.getBookableParameters(room) } as Result.Success).data)
        assertTrue(await { bookings.getBookableParameters("unit-main") } is Result.Error)
    }

    @Test
    fun bookableUnitsUnderAParent() {
        // The third argument is the current instant as an ISO string. The children of unit-lockers
        // come back in id order.
        val units = (await { bookings.getBookableUnits("unit-lockers", PageConfig(null, null), Instant.now().toString()) } as Result.Success).data.items
        assertEquals(listOf("unit-locker-7", "unit-locker-8"), units.map { it.id })
        // unit-locker-7's schedule shows the user's existing booking, marked as own; unit-locker-8
        // has none.
        assertEquals(listOf(TimePeriod("2025-01-06T08:00:00Z", "2030-01-06T18:00:00Z", true)), units[0].schedules)
        assertEquals(emptyList<TimePeriod>(), units[1].schedules)
    }

    @Test
    fun iotDevicesPolledAndAStateChangeSeenInTheNextPoll() {
        val iot = IotDeviceControllerDecorator(koin.get())
        // take(2) ends the flow after two emissions. The state change is sent from inside the
        // collector right after the first one, so the second emission must already show it.
        val polls = await {
            val seen = mutableListOf<Result<List<IotDevice>>>()
            // Limits the results to devices in space-floor-2 and to the power property only.
            iot.getIotDevices(Sorting.None, IotDeviceFilter(setOf("space-floor-2")), PropertyFilter(setOf("power")), 100).take(2).collect {
                seen += it
                if (seen.size == 1) assertTrue(iot.execute(StateChangeRequest("iot-light-2", "power", "on")) is Result.Success)
            }
            seen
        }.map { (it as Result.Success).data }
        // The blind reports no power state, so after the property filter its states map is empty.
        assertEquals(listOf(mapOf("power" to "off"), emptyMap<String, String?>()), polls[0].map { it.states })
        assertEquals(listOf("iot-light-2", "iot-blind-2"), polls[0].map { it.id })
        // The light is first in both emissions and now reports power on.
        assertEquals(mapOf("power" to "on"), polls[1][0].states)
        // Setting colour on the light returns an Error.
        assertTrue(await { iot.execute(StateChangeRequest("iot-light-2", "colour", "red")) } is Result.Error)
    }

    @Test
    fun graphQlQueryPollingQueryAndMutationOfTheAppsOperations() {
        val graphQl = GraphQlDecorator(koin.get())
        // A one-shot query returns the signed-in viewer's id.
        assertEquals("u-anna", (await { graphQl.query(GetUserQuery()) } as Result.Success).data?.viewer?.id)
        // The second argument turns the query into a flow; it has two emissions, and both are
        // Success.
        assertEquals(2, await { graphQl.query(GetUserQuery(), 50).take(2).toList() }.count { it is Result.Success })
        // The mutation returns the device id as its value. An unknown device id gives an Error.
        assertEquals("iot-blind-2", (await { graphQl.mutate(SetIotDeviceStateMutation("iot-blind-2", "position", "closed")) } as Result.Success).data?.value)
        assertTrue(await { graphQl.mutate(SetIotDeviceStateMutation("iot-unknown", "position", "closed")) } is Result.Error)
    }

    @Test
    fun refreshFetchesTheBookingsAgain() {
        val live = bookings.myBookingsLiveData
        // Starts from the single existing booking.
        live.awaitValue { it.data?.size == 1 }
        await { bookings.createBooking(room, "2030-03-06T10:00:00Z", "2030-03-06T11:00:00Z", "r5") }
        // Refreshing Bookings makes the LiveData fetch again, and the new booking brings the count
        // to two.
        RefreshHandlerDecorator(koin.get()).refresh(listOf(Refresh.Bookings))
        live.awaitValue { it.data?.size == 2 }
    }
}
