/*
 * Tests BlueID's life cycle in Robolectric. The Koin graph is built from sdkTestGraph, the login,
 * logout and BlueID use case factories, a UserManagerImpl whose login and logout hooks install and
 * uninstall BlueIdActivityLifecycleCallbacks, and BlueIdKoinModule's modules, all pointed at one
 * BackendServer. Logging in and then starting an activity initialises and synchronises the device.
 * The tests then check the sync worker, teardown on logout, and opening a lock over Bluetooth
 * through LockStandIn.
 */
package com.dalronor.blueid

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.provider.Settings
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.dalronor.blueid.koin.BlueIdKoinModule
import com.dalronor.response.Result
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.internal.koin.ChangePasswordUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.DestroyBlueIdUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.ExternalTokenLoginUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.InitializeBlueIdUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.IsBlueIdInitializedUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.LogoutUserUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.OAuthLoginUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.OpenBlueIdUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.GetUserDeviceIdUseCaseFactory
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBatteryStatus
import com.dalronor.smartspaces.exception.NoAccessToSecureObjectIdException
import java.util.UUID
import stubs.lock.LockStandIn
import com.dalronor.smartspaces.domain.internal.koin.PostBlueIdDeviceIdUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.UsernamePasswordLoginUseCaseFactory
import com.dalronor.smartspaces.sdk.InternalUserManager
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.ActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.BlueIdActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogin
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogout
import com.dalronor.smartspaces.sdk.internal.usermanager.UserManagerImpl
import com.dalronor.testing.await
import com.dalronor.testing.awaitAdvancingClock
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.awaitValue
import com.dalronor.testing.sdkTestGraph
import com.dalronor.util.koin.DependencyReload
import net.solmedex.DeviceCache
import net.solmedex.sdk.api.BlueIDMobileDevice
import net.solmedex.sdk.internal.SdkProperty
import com.dalronor.testing.forgetLockSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.dsl.bind
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * BlueID's life cycle through BlueIdKoinModule, the domain's BlueID definitions and UserManagerImpl
 * (built as SdkKoinModule builds it), against the backend stand-in as app backend and trust center.
 * PostLogin installs the BlueID activity callbacks as PostLoginImpl does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlueIdJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test method, so every test gets its own server.
     */
    private val server = BackendServer(0).start()
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        // Gives ANDROID_ID a fixed value in Robolectric's secure settings before the graph is
        // built.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        SdkProperty.ALLOW_HTTP.setValue("true")
        koin = sdkTestGraph(app, server.baseUrl(), module {
            factory(definition = UsernamePasswordLoginUseCaseFactory)
            factory(definition = OAuthLoginUseCaseFactory)
            factory(definition = ExternalTokenLoginUseCaseFactory)
            factory(definition = ChangePasswordUseCaseFactory)
            factory(definition = LogoutUserUseCaseFactory)
            factory(definition = InitializeBlueIdUseCaseFactory)
            factory(definition = IsBlueIdInitializedUseCaseFactory)
            factory(definition = DestroyBlueIdUseCaseFactory)
            factory(definition = PostBlueIdDeviceIdUseCaseFactory)
            factory(definition = OpenBlueIdUseCaseFactory)
            factory(definition = GetUserDeviceIdUseCaseFactory)
            // A single, so PostLogin and PostLogout install and uninstall the same callbacks
            // instance; with a factory, uninstall would receive a different object.
            single { BlueIdActivityLifecycleCallbacks(isBlueIdInitializedUseCase = get(), initializeBlueIdUseCase = get()) }
            single {
                UserManagerImpl(
                    get(), get(), get(), get(),
                    object : DependencyReload { override fun onReloadDependencies() {} },
                    get(), get(), get(), get(), get(),
                    object : PostLogin {
                        // get is resolved when the hook runs, not when UserManagerImpl is built.
                        override suspend fun doAfterLogin(isDebugApp: Boolean) =
                            ActivityLifecycleCallbacks.install(app, get<BlueIdActivityLifecycleCallbacks>())
                    },
                    object : PostLogout {
                        override suspend fun doAfterLogout() = ActivityLifecycleCallbacks.uninstall(app, get<BlueIdActivityLifecycleCallbacks>())
                    },
                    false
                )
            } bind UserManager::class bind InternalUserManager::class
        }, *BlueIdKoinModule.allModules().toTypedArray())
    }

    @After
    fun tearDown() {
        forgetLockSdk()
        server.stop()
    }

    /**
     * Logs in, starts an activity so the installed callbacks act, and waits until the device is
     * initialised, has secured objects and has synchronised. If the wait gives up, the message
     * shows the device id, its sync date and the server's registrations.
     */
    private fun loginAndStartActivity(): BlueIDMobileDevice {
        val users = koin.get<UserManager>()
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        // After login, starting any activity is what triggers BlueID's initialisation through the
        // callbacks.
        Robolectric.buildActivity(Activity::class.java).setup()
        val device = koin.get<BlueIDMobileDevice>()
        awaitTrue({ "device ${device.deviceId}, synchronised ${device.lastSynchronizationDate}, trust center ${server.blueIdDevices()}" }) {
            device.isInitialized && device.securedObjects.isNotEmpty() && device.lastSynchronizationDate != null
        }
        return device
    }

    @Test
    fun initialisedOnActivityStartAfterLoginAndDeviceIdPosted() {
        val device = loginAndStartActivity()
        // Exactly one registration, mapping the SDK device to the logged-in backend user.
        assertEquals(mapOf(device.deviceId to "u-anna"), server.blueIdDevices())
        // List equality, so both the ids and their order must match.
        assertEquals(listOf("so-main-01", "so-room-2"), device.securedObjects.map { it.id })
        // The time command only while the backend has the lock's admin mode on.
        assertNull(device.getSecuredObjectById("so-main-01")!!.getCommandById("time"))
        // The user's device id reaches the server separately, so this waits until the server links
        // it to the SDK device id.
        val userDeviceId = koin.get<DeviceIdDataSource>().getDeviceId()!!
        awaitTrue { server.blueIdIdentifier(userDeviceId) == device.deviceId }
    }

    @Test
    fun syncWorkerSynchronisesOnlyAnInitialisedDevice() {
        // The worker's data source is set by hand rather than injected by a worker factory.
        val worker = TestListenableWorkerBuilder.from(app, SyncBlueIdWorker::class.java).build()
            .apply { blueIDSdkDataSource = koin.get() }
        // Before login the device is not initialised, so the worker returns failure.
        assertEquals(ListenableWorker.Result.failure(), await { worker.doWork() })

        val device = loginAndStartActivity()
        val before = device.lastSynchronizationDate
        // Lets the clock move on so the new sync date can compare as after the old one.
        Thread.sleep(5)
        assertEquals(ListenableWorker.Result.success(), await { worker.doWork() })
        assertTrue(device.lastSynchronizationDate.after(before))
    }

    @Test
    fun destroyedOnLogout() {
        val device = loginAndStartActivity()
        val users = koin.get<UserManager>()
        // Logout runs PostLogout, and the waits below require the device to be destroyed and its
        // registration gone from the server.
        users.logout()
        awaitTrue { !device.isInitialized }
        awaitTrue { server.blueIdDevices().isEmpty() }
        // Started again once logged out (PostLogout has run), the activity does not initialise BlueID.
        users.statusLiveData.awaitValue { it is UserManager.Status.NotLoggedIn }
        Robolectric.buildActivity(Activity::class.java).setup()
        // Gives any callbacks still installed time to act before checking that the device stayed
        // uninitialised.
        Thread.sleep(200)
        assertFalse(device.isInitialized)
    }

    @Test
    fun openOverBleWithTimeSyncRetry() {
        // With the lock's time unset, the expected commands are a token, then a time command, then
        // the token again, and exactly one opening.
        val lock = lock().apply { timeSet = false }
        val result = awaitAdvancingClock { koin.get<OpenBlueIdUseCase>().execute("so-main-01") { _, _ -> } }
        assertTrue("$result", result is Result.Success)
        assertEquals(1, lock.opened)
        // Only the first word of each recorded command is compared.
        assertEquals(listOf("tokn", "time", "tokn"), lock.commands.map { it.substringBefore(' ') })
    }

    private fun lock(): LockStandIn {
        loginAndStartActivity()
        // Enables the shadow Bluetooth adapter before the lock starts advertising.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        // The SDK's device cache is process-wide: a lock of an earlier test must not answer.
        DeviceCache.getInstance().remove("C0FFEE000001")
        // The lock's address without colons is the cache key removed above; the lock advertises
        // BackendServer's BlueID service UUID and acts as so-main-01.
        return LockStandIn("C0:FF:EE:00:00:01", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), securedObject = "so-main-01").apply { advertise() }
    }

    @Test
    fun lowBatteryReportedAndMissingSecuredObjectAndAnotherLocksCommandRefused() {
        // With this result code, the open still succeeds and exactly one Low battery report for
        // so-main-01 is expected.
        val lock = lock().apply { resultCode = 0x80 }
        val reports = mutableListOf<Pair<String, BlueIdBatteryStatus>>()
        val open = koin.get<OpenBlueIdUseCase>()
        assertTrue(awaitAdvancingClock { open.execute("so-main-01") { so, battery -> reports += so to battery } } is Result.Success)
        assertEquals(listOf("so-main-01" to BlueIdBatteryStatus.Low), reports)
        assertEquals(1, lock.opened)
        // so-lab-02 is not among the device's secured objects, so the use case fails with
        // NoAccessToSecureObjectIdException without reaching the lock.
        val refused = await { open.execute("so-lab-02") { _, _ -> } }
        assertTrue("$refused", (refused as Result.Error).throwable is NoAccessToSecureObjectIdException)
        // The lock there is another secured object's: it refuses the main entrance's command.
        lock.securedObject = "so-room-2"
        // The lock now acts for another secured object, so the open fails and the count of
        // openings stays at one.
        assertTrue(awaitAdvancingClock { open.execute("so-main-01") { _, _ -> } } is Result.Error)
        assertEquals(1, lock.opened)
    }
}
