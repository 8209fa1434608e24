/*
 * Exercises the SDK that the Application assembles, reached through Koin: builder validation,
 * logout and container reload, controller calls against a BackendServer on port 8765, and the
 * SDK's workers run by WorkManager. Before each test the ANDROID_ID is fixed, the SDK's ALLOW_HTTP
 * property is set to "true" and the test WorkManager is installed; afterwards the app and then the
 * server are stopped. login() is the shared precondition for tests that talk to the backend: it
 * needs a Success result and then waits for Ready status.
 */
package com.dalronor.smartworkspace.app

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.blueid.SyncBlueIdWorker
import com.dalronor.push.PushNotificationController
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.user.GetUserQuery
import com.dalronor.smartspaces.backend.RefreshAuthTokenWorker
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.Refresh
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.awaitValue
import com.dalronor.util.koin.Kointainer
import kotlinx.coroutines.flow.first
import net.solmedex.sdk.internal.SdkProperty
import com.dalronor.testing.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * The SDK as the app builds it at its start, reached through the app's Koin accessors, against the
 * backend stand-in on the settings' URL.
 */
@RunWith(RobolectricTestRunner::class)
class SdkAssemblyTest {

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
    private val server = BackendServer(8765).start()
    private val koin = GlobalContext.get()
    private val users = koin.get<UserManager>()

    @Before
    fun device() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        SdkProperty.ALLOW_HTTP.setValue("true")
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
    }

    @After
    fun tearDown() {
        stopApp()
        server.stop()
    }

    private fun login() {
        // await runs the suspending login and returns its Result; anything but Success fails here.
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        users.statusLiveData.awaitValue { it == UserManager.Status.Ready }
    }

    /**
     * Records every emission, nulls included, through an observeForever observer that is never
     * removed, so the list keeps growing until the test ends.
     */
    private fun <T> LiveData<T>.values() = mutableListOf<T?>().also { values -> observeForever { values += it } }

    @Test
    fun builderRefusesAnInvalidUrlAndEmptyCertificates() {
        assertThrows(IllegalArgumentException::class.java) {
            // An unparseable URL and an empty certificate set each make build() throw
            // IllegalArgumentException.
            SmartSpacesSdk.Builder(app, "no url", "client", setOf("sha256/AAAA")).build()
        }
        assertThrows(IllegalArgumentException::class.java) {
            SmartSpacesSdk.Builder(app, server.baseUrl(), "client", emptySet()).build()
        }
    }

    @Test
    fun logoutReloadsTheContainerAndSwapsTheDecorators() {
        login()
        val myBookings = koin.get<BookingManager>().myBookingsLiveData.values()
        awaitTrue { myBookings.lastOrNull()?.data?.isNotEmpty() == true }
        // The current container is kept so that after logout the new one can be told apart by
        // identity.
        val container = Kointainer.koin

        users.logout()
        users.statusLiveData.awaitValue { it is UserManager.Status.NotLoggedIn }
        // Kointainer.koin may throw while the container reloads, so runCatching turns that into
        // null; the wait ends only on a different, non-null instance.
        awaitTrue { runCatching { Kointainer.koin }.getOrNull().let { it != null && it !== container } }
        // LiveData taken before the logout follow the new container: no value from the old one.
        awaitTrue { myBookings.last() == null }

        // A second login shows the reloaded container works end to end.
        login()
    }

    @Test
    fun controllersReachTheBackend() {
        login()
        // first { it.isNotEmpty() } skips empty emissions and waits for the backend data.
        val accessPoints = await { koin.get<AccessPointController>().accessPoints.first { it.isNotEmpty() } }
        assertTrue(accessPoints.any { it.id == "ap-main" })

        // Location and Bluetooth permissions are granted and the adapter is enabled before the
        // unit query is made.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val units = await { koin.get<UnitController>().getUnits(Availability.All, Sorting.None, IotUnit.Type.DOOR).first { it.isNotEmpty() } }
        assertTrue(units.any { it.id == "unit-main" })

        val bookings = koin.get<BookingManager>()
        // The window spans 2000 to 2100, wide enough to take in any booking the server holds.
        assertTrue(await { bookings.getBookings("2000-01-01T00:00:00Z", "2100-01-01T00:00:00Z", PageConfig(null, null)) } is Result.Success)
        val devices = await { koin.get<IotDeviceController>().getIotDevices(Sorting.None, null, null, 1_000).first() }
        assertTrue((devices as Result.Success).data.isNotEmpty())
        assertEquals("u-anna", (await { koin.get<GraphQl>().query(GetUserQuery()) } as Result.Success).data?.viewer?.id)

        // A booking made over GraphQL reaches the REST-fed list at the refresh.
        val myBookings = bookings.myBookingsLiveData
        // The count is read once data exists; after the GraphQL booking and a Bookings refresh the
        // REST-fed list must grow by exactly one.
        val before = myBookings.awaitValue { it.data != null }.data.size
        await { bookings.createBooking("unit-room-1", "2030-03-06T10:00:00Z", "2030-03-06T11:00:00Z", "r-refresh") }
        koin.get<SmartSpacesSdk>().refresh(Refresh.Bookings)
        myBookings.awaitValue { it.data?.size == before + 1 }

        val push = koin.get<PushNotificationController>()
        assertTrue(await { push.registerFirebaseDeviceToken("fcm-token-2") } is Result.Success)
        // The server stores push tokens by device id, which is read from the current container.
        assertEquals("fcm-token-2", server.pushToken(Kointainer.koin.get<DeviceIdDataSource>().getDeviceId()))
    }

    @Test
    fun sdkWorkersRunFromWorkManager() {
        login()
        Robolectric.buildActivity(Activity::class.java).setup() // BlueID starts with an activity
        awaitTrue { server.blueIdDevices().isNotEmpty() }
        val workManager = WorkManager.getInstance(app)
        // The workers run one after another, each awaited to SUCCEEDED; the failure message gives
        // the worker's simple name and last state.
        listOf(RefreshAuthTokenWorker::class.java, SyncBlueIdWorker::class.java, LoginTapkeyWorker::class.java)
            .forEach { worker: Class<out ListenableWorker> ->
                val request = OneTimeWorkRequest.from(worker)
                workManager.enqueue(request)
                awaitTrue({ "${worker.simpleName}: ${workManager.getWorkInfoById(request.id).get()?.state}" }) {
                    workManager.getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED
                }
            }
    }
}
