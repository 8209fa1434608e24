/*
 * Runs the access-point, BLE and Tapkey use cases against a local BackendServer and two
 * LockStandIn locks. It works through a Koin graph that sdkTestGraph builds from the server's base
 * URL, the definitions listed in graph, the BLE scanner module and the user modules.
 * loggedInWithLocks comes first in every test: it logs in, waits for the backend status Ready,
 * enables Bluetooth and starts both locks advertising. accessPoints then blocks until the
 * controller's flow reports both locks nearby. The tests then open doors, run the Tapkey login
 * work and call the Tapkey use cases through the same graph. tearDown stops the app's container
 * and the server.
 */
package com.dalronor.smartspaces.accesspoint

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.provider.Settings
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.dalronor.doors.opening.v2.OpenDoorViewModel
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.BackendStatus
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.blescanner.koin.BleScannerKoinModule
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.TapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.UpdateTapkeyAccessTokenWorker
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.smartspaces.domain.internal.koin.*
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.AccessPointControllerImpl
import com.dalronor.tapkey.internal.PollTapkeyTrustServiceUseCase
import com.dalronor.tapkey.internal.facade.CancellationTokenFactory
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.util.koin.DependencyReload
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import com.dalronor.testing.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.sdkTestGraph
import com.dalronor.testing.runTapkeyLoginWork
import com.dalronor.testing.userModules
import stubs.backend.BackendServer
import stubs.lock.LockStandIn

/** Access points, BLE nearby detection and Tapkey against the backend and lock stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccessPointJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The server is created with port 0 here, and the graph receives its actual address through
     * baseUrl().
     */
    private val server = BackendServer(0).start()
    /**
     * The graph is built when the test instance is created, so each test gets its own graph.
     */
    private val koin = graph()

    @After
    fun tearDown() {
        stopApp() // the app's own container
        server.stop()
    }

    // The program's joins: the BLE scanner, the domain's definitions, Tapkey and the backend.
    private fun graph(): Koin = sdkTestGraph(app, server.baseUrl(), module {
            // single definitions give one shared instance within the graph; the three factory
            // definitions below create a new instance on every get.
            single(definition = BleScannerConfigurationDefinition)
            single(definition = BleCalibrationDefinition)
            single(definition = BleScanParserDefinition)
            single(definition = BleScanRepositoryDefinition)
            single(definition = OpeningProvidersDefinition)
            single(definition = GetAllAccessPointsUseCaseDefinition)
            single(definition = OpenAccessPointUseCaseDefinition)
            single(definition = DecryptWithRsaUseCaseDefinition)
            factory(definition = DecryptWithAesUseCaseDefinition)
            factory(definition = GetTapkeyAccessTokenFactory)
            factory(definition = DecryptorDefinition)
            // The controller's two constructor arguments are resolved by type from the same graph.
            single<AccessPointController> { AccessPointControllerImpl(get(), get()) }
    }, BleScannerKoinModule.module(), *userModules(app, object : DependencyReload { override fun onReloadDependencies() {} }, true))

    // Anna logged in by the app's login (as a debuggable app: its Tapkey login work enqueued) on a
    // registered device, Bluetooth on, the lab's and the archive's locks in reach.
    private fun loggedInWithLocks(): Pair<LockStandIn, LockStandIn> {
        // A fixed ANDROID_ID, set before the login so the device identifier is the same in every
        // run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val users = koin.get<UserManager>() // first get on the main thread
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        val status = koin.get<ObservableBackendStatus>().data
        // The status must reach Ready, not just the login call succeed, before permissions and
        // locks are set up.
        awaitTrue { status.value == BackendStatus.Ready }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        // Both locks advertise the Tapkey service UUID, with different addresses and lock ids. The
        // tests use the first as ap-lab's lock.
        return LockStandIn("00:11:22:33:44:55", "BAASNL/7", BleServiceId.Tapkey.uuid).apply { advertise() } to
            LockStandIn("00:11:22:33:44:66", "AQIDBAUG", BleServiceId.Tapkey.uuid).apply { advertise() }
    }

    // Collects accessPoints until both locks are nearby.
    private fun accessPoints(): Pair<List<AccessPoint>, Map<String, AccessPoint>> = await {
        // first suspends until an emitted list has exactly two nearby entries. The pair returns
        // the whole list together with the nearby entries keyed by id.
        koin.get<AccessPointController>().accessPoints.first { list -> list.count { it.isNearby() } == 2 }
    }.let { it to it.filter(AccessPoint::isNearby).associateBy(AccessPoint::id) }

    @Test
    fun accessPointsListedWithTheAdvertisingLockNearbyAndFoundById() {
        loggedInWithLocks()
        val (all, nearby) = accessPoints()
        // Sorted before comparing, because the order the flow emits is not what is tested.
        assertEquals(listOf("ap-archive", "ap-lab", "ap-main"), all.map { it.id }.sorted())
        assertEquals(setOf("ap-lab", "ap-archive"), nearby.keys)
        assertEquals(AccessPoint.IconType.Cylinder, nearby.getValue("ap-lab").iconType)
        val controller = koin.get<AccessPointController>()
        assertTrue((await { controller.getAccessPoint("ap-lab") } as Result.Success).data.isNearby())
        // An unknown id gives an Error whose message is compared word for word.
        assertEquals("could not get AccessPoint for id: nope", (await { controller.getAccessPoint("nope") } as Result.Error).throwable.message)
    }

    @Test
    fun openOpensTheNearbyLockAndRefusesFarOutsideHoursAndParallel() {
        val (lab, _) = loggedInWithLocks()
        // The Tapkey login work has to succeed before the lab's lock is opened.
        assertEquals(ListenableWorker.Result.success(), runTapkeyLoginWork(app, koin.get()))
        val (all, accessPoints) = accessPoints()
        val controller = koin.get<AccessPointController>()

        val first = AtomicReference<Result<Unit>>()
        // The first open runs and blocks on its own thread, so the test thread stays free to start
        // a second open of the same access point.
        thread { first.set(runBlocking { controller.open(accessPoints.getValue("ap-lab")) }) }
        Thread.sleep(300) // the first open waits for the lock's connection, which the main looper brings
        // Called while the first open is still pending, this one must fail at once with the
        // parallel-openings error.
        val parallel = runBlocking { controller.open(accessPoints.getValue("ap-lab")) } as Result.Error
        assertTrue(parallel.throwable.message!!.startsWith("Multiple parallel openings"))
        // first holds null until the thread stores its result.
        awaitTrue { first.get() != null }
        assertTrue("${first.get()}", first.get() is Result.Success)
        assertEquals(1, lab.opened)

        // With resultCode 1, the same open of ap-lab is expected to come back as an Error.
        lab.resultCode = 1
        assertTrue(await { controller.open(accessPoints.getValue("ap-lab")) } is Result.Error)
        // ap-main is taken from the full list because it never appears among the nearby ones.
        assertTrue((await { controller.open(all.first { it.id == "ap-main" }) } as Result.Error).throwable.message!!.endsWith("because it is not nearby."))
        val archive = await { controller.open(accessPoints.getValue("ap-archive")) } as Result.Error
        // The archive is nearby yet refused; the test name ties this refusal to opening hours.
        assertTrue(archive.throwable.message, archive.throwable.message!!.contains("will be activated at 20"))
        // Still 1: none of the refused or failed attempts counted as an opening.
        assertEquals(1, lab.opened)
    }

    @Test
    fun theOpenDoorScreenOpensOnceThoughItsStateIsCollectedAgain() {
        val (lab, _) = loggedInWithLocks()
        assertEquals(ListenableWorker.Result.success(), runTapkeyLoginWork(app, koin.get()))
        accessPoints()
        // The view model is built straight from a graph dependency and the access-point id, with
        // no Activity.
        val screen = OpenDoorViewModel(koin.get(), "ap-lab")
        await { screen.openDoorStateFlow.first { it is OpenDoorViewModel.State.Success } }
        // A recreated screen collects again: it gets the same state, and the door is not opened again.
        assertNull(await { withTimeoutOrNull(2000) { screen.openDoorStateFlow.first { it !is OpenDoorViewModel.State.Success } } })
        assertEquals(1, lab.opened)
    }

    @Test
    fun tapkeyLoginPollRefreshAfterFailedRenewalAndLogout() {
        loggedInWithLocks()
        val facade = koin.get<TapkeyFacade>()
        val poll = koin.get<PollTapkeyTrustServiceUseCase>()
        // Before the Tapkey login work runs, polling the trust service is expected to fail.
        assertTrue(await { poll.execute() } is Result.Error)
        // A malformed token is refused by logInAsync with an Error, not an exception.
        assertTrue(await { facade.logInAsync(TapkeyAccessToken("not a token!"), CancellationTokenFactory.create()) } is Result.Error)

        // The login work the app enqueued: the backend's token, decrypted, logs one Tapkey user in.
        assertEquals(ListenableWorker.Result.success(), runTapkeyLoginWork(app, koin.get()))
        assertEquals(1, facade.users.size)
        // Running the login use case again, after the work has already logged a user in, is
        // expected to fail.
        assertTrue(await { koin.get<LoginTapkeyUseCase>().execute() } is Result.Error)

        // The poll renews the session; the app's handler has no token, so the update work is enqueued.
        assertTrue(await { poll.execute() } is Result.Success)
        // The unique work is named after the worker class, so this query finds the update work the
        // poll enqueued.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(UpdateTapkeyAccessTokenWorker::class.java.name)
        // work is a future; the test waits for it to complete before reading its list.
        awaitTrue { work.isDone }
        assertEquals(1, work.get().size)
        assertTrue(await { koin.get<UpdateTapkeyAccessTokenUseCase>().execute() } is Result.Success)

        assertTrue(await { koin.get<LogoutTapkeyUseCase>().execute() } is Result.Success)
        assertEquals(0, facade.users.size)
        // A second logout, with no Tapkey user left, still succeeds, after which updating the
        // token fails.
        assertTrue(await { koin.get<LogoutTapkeyUseCase>().execute() } is Result.Success)
        assertTrue(await { koin.get<UpdateTapkeyAccessTokenUseCase>().execute() } is Result.Error)
    }
}
