/*
 * Exercises UnitController opening doors and TapControllerImpl opening on a tap. A Koin graph is
 * built for each test from the BLE scanner module, the user modules and a module binding the scan
 * and lock use cases. It runs against a local BackendServer and a LockStandIn that advertises and
 * answers over Bluetooth under Robolectric. loggedIn prepares each test: login, an activity start,
 * permissions, Bluetooth on, and a lock that advertises or not. doors waits for the door list to
 * reach a given state. values collects an opening's LiveData while advancing the main looper until
 * the opening stops EXECUTING.
 */
package com.dalronor.smartspaces.sdk.unit

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.res.Resources
import android.os.Looper
import android.provider.Settings
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.lifecycle.LiveData
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.blescanner.koin.BleScannerKoinModule
import com.dalronor.smartspaces.domain.internal.koin.*
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.InternalUserManager
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.TapEventListener
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.OnMagnetoTap
import com.dalronor.smartspaces.sdk.internal.tap.AwaitAllReady
import com.dalronor.smartspaces.sdk.internal.tap.AwaitClosestUnit
import com.dalronor.smartspaces.sdk.internal.tap.TapControllerImpl
import com.dalronor.smartspaces.sdk.internal.tap.startTapDetection
import com.dalronor.smartspaces.sdk.internal.ble.gatt.GattManager
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapper
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapperImpl
import com.dalronor.smartspaces.sdk.internal.unit.UnitControllerImpl
import com.dalronor.smartspaces.sdk.internal.unit.UnitControllerImplStatus
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.internal.unit.opener.FindScanStep
import com.dalronor.smartspaces.sdk.internal.unit.opener.OpenerFactory
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.testing.WAIT_MILLIS
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.sdkTestGraph
import com.dalronor.testing.userModules
import com.dalronor.util.koin.DependencyReload
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.first
import net.solmedex.DeviceCache
import net.solmedex.sdk.api.BlueIDMobileDevice
import net.solmedex.sdk.internal.SdkProperty
import com.dalronor.testing.forgetLockSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import stubs.backend.BackendServer
import stubs.lock.LockStandIn

/**
 * UnitControllerImpl with its opener and TapControllerImpl as SdkKoinModule builds them, with the
 * domain's BLE and BlueID definitions, against the backend stand-in and the BlueID lock stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnitJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = BackendServer(0).start()
    /**
     * Built as a field initialiser, so JUnit's new instance for each test gives each test its own
     * graph over its own server.
     */
    private val koin = sdkTestGraph(app, server.baseUrl(), module {
        // factory definitions give a new instance on every get; single definitions are shared
        // within this graph.
        factory(definition = FindFirstBleScanUseCaseDefinition)
        factory(definition = StopBleScanningUseCaseDefinition)
        factory(definition = StartBleScanningUseCaseDefinition)
        factory(definition = IsScanResultTimedOutUseCaseDefinition)
        factory(definition = GetBleScanStatusUseCaseDefinition)
        factory(definition = GetBleScansUseCaseDefinition)
        factory(definition = GetBleCalibrationUseCaseDefinition)
        single(definition = BleScannerConfigurationDefinition)
        single(definition = BleCalibrationDefinition)
        single(definition = BleScanParserDefinition)
        single(definition = BleScanRepositoryDefinition)
        single(definition = GetRootUnitsUseCaseDefinition)
        single(definition = GetBlueIdSecureIdsUseCaseSingle)
        factory(definition = OpenBlueIdUseCaseFactory)
        factory(definition = GetBlueIdStatusUseCaseFactory)
        factory(definition = GetUserDeviceIdUseCaseFactory)
        // as SdkKoinModule
        single<Resources> { get<Context>().resources }
        single { GattManager(get()) }
        // Bound as a single from the backend's units observable.
        single<ObservableData<Response<List<BeUnit>, Void>>> { get<BackendInterface>().units }
        single { UnitControllerImplStatus(get<InternalUserManager>().userStatusObservable, get(), get(), get(), get()) }
        single<UnitController> { UnitControllerImpl(get(), get(), get(), get<BookingMapper>(), get<BackendInterface>(), get(), get(), get(), get()) }
        single { UnitParser() }
        single<BookingMapper> { BookingMapperImpl(get<BackendInterface>(), get(), get()) }
        single { OpenerFactory(get(), get(), get(), get(), get(), get()) }
        // A parameterised factory: the caller supplies the unit and the statistic at each get, and
        // the other three arguments come from the graph.
        factory { (iotUnit: IotUnit, statistic: Statistics) -> FindScanStep(iotUnit, statistic, get(), get(), get()) }
        // One TapControllerImpl is created while the module is defined and bound as both
        // TapController and OnMagnetoTap. Taps reported through OnMagnetoTap therefore reach the
        // listeners registered through TapController.
        val tapController = TapControllerImpl()
        single<TapController> { tapController }
        single<OnMagnetoTap> { tapController }
        // The caller supplies the cancellation, the unit list and the callback; the user status
        // comes from InternalUserManager.
        factory { (cancel: Cancellation, units: ObservableData<List<IotUnit>>, callback: () -> Unit) ->
            AwaitAllReady(cancel, units, get<InternalUserManager>().userStatusObservable, get(), callback)
        }
        factory { (actuatorId: String, cancel: Cancellation, callback: (IotUnit?) -> Unit) ->
            AwaitClosestUnit(actuatorId, cancel, get(), get(), get(), get(), get(), callback)
        }
    }, BleScannerKoinModule.module(), *userModules(app, object : DependencyReload { override fun onReloadDependencies() {} }, false))
    private val units = koin.get<UnitController>()

    @After
    fun tearDown() {
        forgetLockSdk()
        server.stop()
    }

    // Anna logged in, BlueID initialised by an activity start, Bluetooth on; the main entrance's lock advertising when asked.
    private fun loggedIn(advertising: Boolean): LockStandIn {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // Lets the lock library talk to the plain-http server.
        SdkProperty.ALLOW_HTTP.setValue("true")
        assertTrue(await { koin.get<UserManager>().usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        Robolectric.buildActivity(Activity::class.java).setup()
        // Location, Bluetooth scan and Bluetooth connect permissions are granted through
        // Robolectric shadows, and the adapter is enabled, so that scanning can run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        // Drops any cached record of the lock's address, written without colons, so the lock is
        // found afresh.
        DeviceCache.getInstance().remove("C0FFEE000001")
        // The lock's secured object, so-main-01, matches the main door's secureObjectId checked
        // below. The lock advertises only when asked to.
        return LockStandIn("C0:FF:EE:00:00:01", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), name = "BlueID-Main", securedObject = "so-main-01").apply { if (advertising) advertise() }
    }

    /**
     * Waits for the first emission of available doors, sorted by distance, that satisfies the
     * predicate.
     */
    private fun doors(matches: (List<IotUnit>) -> Boolean) =
        await { units.getUnits(Availability.AvailableNow, Sorting.Distance, IotUnit.Type.DOOR).first(matches) }

    // Every value of an opening until it ends; the main looper's clock advances, as the BLE library posts delayed steps.
    private fun values(open: () -> LiveData<Response<IotUnit, OpeningProgress>>): List<Response<IotUnit, OpeningProgress>> {
        val values = mutableListOf<Response<IotUnit, OpeningProgress>>()
        open().observeForever { values += it }
        // Stops WAIT_MILLIS from now even if the opening has not ended. Callers then see
        // EXECUTING, or no value at all, as the last entry.
        val end = System.currentTimeMillis() + WAIT_MILLIS
        // Keeps going while no value has arrived yet or the last one is still EXECUTING.
        while (values.lastOrNull()?.status in setOf(null, Response.Status.EXECUTING) && System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 20 ms so that delayed posts run. The short sleep
            // gives other threads time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        return values
    }

    @Test
    fun listsTheUnitsWithTheAdvertisingOneNearbyAndOpensIt() {
        val lock = loggedIn(advertising = true)
        // Waits until the lock's advertisement marks a door as nearby; exactly one door is
        // expected.
        val door = doors { it.any(IotUnit::isNearby) }.single()
        assertEquals("unit-main" to "so-main-01", door.id to door.secureObjectId)
        val opening = values { units.openLiveData(door, CancellationSignal()) }
        // Progress goes SearchingUnit, then Connecting, and the final value has no progress.
        assertEquals(listOf(OpeningProgress.SearchingUnit, OpeningProgress.Connecting, null), opening.map { it.progress })
        assertEquals(Response.Status.SUCCESS, opening.last().status)
        // The lock counted one opening.
        assertEquals(1, lock.opened)
        // Reports reach the server asynchronously, so the test waits for one open_status message
        // and one statistics message.
        awaitTrue { server.received("open_status").size == 1 && server.received("statistics").size == 1 }
        assertEquals("success", server.received("open_status").single().get("status").asString)
    }

    @Test
    fun openAsLiveDataRetriesAfterSettingTheLocksTime() {
        // With timeSet false, the commands show a token, a time setting and a second token, so the
        // opener retries after setting the time.
        val lock = loggedIn(advertising = true).apply { timeSet = false }
        doors { it.any(IotUnit::isNearby) }
        // Opens by unit id rather than by IotUnit.
        val opening = values { units.openAsLiveData("unit-main", CancellationSignal()) }
        assertEquals(Response.Status.SUCCESS, opening.last().status)
        // Only the first word of each command is compared.
        assertEquals(listOf("tokn", "time", "tokn"), lock.commands.map { it.substringBefore(' ') })
    }

    @Test
    fun aUnitNotNearbyFails() {
        loggedIn(advertising = false)
        // With no advertising, the door is listed but not nearby, and the opening ends with an
        // exception naming the door.
        val door = doors { it.isNotEmpty() }.single()
        val opening = values { units.openLiveData(door, CancellationSignal()) }
        assertEquals("Main entrance is not nearby", opening.last().exception!!.message)
    }

    @Test
    fun aTapOpensTheClosestUnit() {
        val lock = loggedIn(advertising = true)
        doors { it.any(IotUnit::isNearby) }
        // Collects each opening that the tap controller hands to the listener.
        val openings = mutableListOf<LiveData<Response<IotUnit, OpeningProgress>>>()
        koin.get<TapController>().registerTapEventListener(object : TapEventListener {
            override fun onTapOpening(unit: IotUnit, opening: LiveData<Response<IotUnit, OpeningProgress>>) {
                openings += opening
            }
        })
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java)!!)
        // The magnetometer is created and added to the shadow sensor manager before detection
        // starts, so detection can find it.
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD).also(sensors::addSensor)
        startTapDetection(app)
        // This single reading, sent to the registered listeners, is what triggers the tap here.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, floatArrayOf(0f, 0f, 400f)).build())
        awaitTrue { openings.isNotEmpty() }
        // The single opening is run to its end, must succeed, and opens the lock once.
        assertEquals(Response.Status.SUCCESS, values { openings.single() }.last().status)
        assertEquals(1, lock.opened)
    }
}
