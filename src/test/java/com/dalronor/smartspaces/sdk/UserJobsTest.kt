/*
 * Drives the user lifecycle through UserManager against a local BackendServer. It covers password,
 * OAuth redirect and external token login, password change, logout, token refresh by a WorkManager
 * worker, forced logout on an expired token, and push token registration. Each graph() call builds
 * a new Koin container from sdkTestGraph, the user modules and the push plugin module. The server
 * keeps its accounts across containers, which the re-login after logout relies on. Status changes
 * are awaited by polling statusLiveData, and the SDK's WorkManager jobs are read by their tag.
 */
package com.dalronor.smartspaces.sdk

import android.app.Activity
import android.app.Application
import android.provider.Settings
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.dalronor.push.PushNotificationController
import com.dalronor.push.PushPluginInitializer
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.RefreshAuthTokenWorker
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.sdk.UserManager.Status
import com.dalronor.testing.CLIENT_ID
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.sdkTestGraph
import com.dalronor.testing.userModules
import com.dalronor.util.koin.DependencyReload
import java.net.HttpURLConnection
import java.net.URL
import com.dalronor.testing.forgetLockSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The user jobs through UserManagerImpl as SdkKoinModule builds it, the domain's user definitions
 * and the push plugin's module, against the backend stand-in. The container reload comes with the
 * SDK's assembly: here it is counted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A var because the token-expiry test stops this server and starts one built with a second
     * argument.
     */
    private var server = BackendServer(0).start()

    @Before
    fun deviceId() {
        // Runs before each test so that the device id source has an Android id to read; the value
        // itself is never checked.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    }

    @After
    fun tearDown() {
        // JUnit runs this after every test, whether it passed or failed.
        forgetLockSdk()
        server.stop()
    }

    /**
     * Every container built by graph() increments this one field through its DependencyReload
     * callback.
     */
    private var reloads = 0

    private fun graph(): Koin = sdkTestGraph(
        app, server.baseUrl(),
        *userModules(app, object : DependencyReload { override fun onReloadDependencies() { reloads++ } }, false),
        PushPluginInitializer().koin()
    )

    /**
     * get() blocks on the ListenableFuture until WorkManager answers.
     */
    private fun sdkWork() = WorkManager.getInstance(app).getWorkInfosByTag("DalronorSdkWorker").get()

    /**
     * Polls the LiveData's current value until it matches. The first lambda builds the failure
     * message from the last status seen.
     */
    private fun UserManager.awaitStatus(matches: (Status?) -> Boolean) =
        awaitTrue({ "status ${statusLiveData.value}" }) { matches(statusLiveData.value) }

    @Test
    fun passwordLoginChangePasswordLogoutAndLoginAgain() {
        val koin = graph()
        val users = koin.get<UserManager>()
        users.awaitStatus { it is Status.NotLoggedIn }
        assertTrue(await { users.usernamePasswordLogin("anna", "wrong") } is Result.Error)
        // A failed login schedules no work.
        assertTrue(sdkWork().isEmpty())

        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        users.awaitStatus { it == Status.Ready }
        // After login, the device id source yields an id.
        assertTrue(koin.get<DeviceIdDataSource>().getDeviceId() != null)
        // PostLogin: BlueID's sync and the token refresh scheduled.
        assertEquals(2, sdkWork().count { it.state == WorkInfo.State.ENQUEUED })
        awaitTrue { users.userLiveData.value?.data?.email == "anna.berger@example.com" }
        assertEquals("Anna Berger", users.userLiveData.value?.data?.fullName)

        // A wrong current password is refused; the correct one changes the password to new-secret.
        assertTrue(await { users.changePassword("not-it", "new-secret") } is Result.Error)
        assertTrue(await { users.changePassword("anna-secret-1", "new-secret") } is Result.Success)

        val statuses = mutableListOf<Status?>()
        // statuses[1] below is the second value delivered after subscribing. The test expects
        // LoggingOut there, before NotLoggedIn.
        koin.get<InternalUserManager>().userStatusObservable.observe { statuses += it }
        users.logout()
        users.awaitStatus { it is Status.NotLoggedIn }
        assertTrue(statuses[1] is Status.LoggingOut)
        assertEquals(Status.Reason.Logout, (users.statusLiveData.value as Status.NotLoggedIn).reason)
        // Logout triggers exactly one dependency reload and cancels all of the SDK's work.
        awaitTrue { reloads == 1 }
        assertTrue(sdkWork().all { it.state == WorkInfo.State.CANCELLED })

        // The container built anew after the reload: the new password logs in, the old one not.
        val again = graph().get<UserManager>()
        again.awaitStatus { it is Status.NotLoggedIn }
        // The server kept the password change, so the old password now fails.
        assertTrue(await { again.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Error)
        assertTrue(await { again.usernamePasswordLogin("anna", "new-secret") } is Result.Success)
        again.awaitStatus { it == Status.Ready }
    }

    @Test
    fun oAuthLoginFromRedirectUri() {
        // Calls the server's authorize endpoint with credentials and reads the Location header
        // without following it. That header gives the redirect URI passed to oAuthLogin.
        val redirect = (URL(server.baseUrl() + "oauth/authorize?client_id=$CLIENT_ID&redirect_uri=smartworkspace://oauth" +
            "&username=ben&password=ben-secret-2").openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        val users = graph().get<UserManager>()
        // A redirect carrying an error in its fragment gives an Error.
        assertTrue(await { users.oAuthLogin(redirectUri = "smartworkspace://oauth#error=access_denied") } is Result.Error)
        assertTrue(await { users.oAuthLogin(redirectUri = redirect) } is Result.Success)
        users.awaitStatus { it == Status.Ready }
    }

    @Test
    fun externalTokenLogin() {
        val users = graph().get<UserManager>()
        // An unknown external token is refused; a known one logs in.
        assertTrue(await { users.externalTokenLogin("ext-unknown") } is Result.Error)
        assertTrue(await { users.externalTokenLogin("ext-anna-7f3c91") } is Result.Success)
        users.awaitStatus { it == Status.Ready }
    }

    @Test
    fun refreshWorkerRenewsTokenAndAnExpiredTokenLogsOutOnActivityStart() {
        server.stop()
        server = BackendServer(0, 4).start()
        val koin = graph()
        val users = koin.get<UserManager>()
        val login = await { users.usernamePasswordLogin("anna", "anna-secret-1") }
        assertTrue("$login", login is Result.Success)
        users.awaitStatus { it == Status.Ready }

        // The worker as DalronorSdkWorkerFactory builds it.
        val worker = TestListenableWorkerBuilder.from(app, RefreshAuthTokenWorker::class.java).build()
            .apply { refreshAuthTokenUseCase = koin.get() }
        // The worker's use case is set by hand before doWork, which must report success.
        assertEquals(ListenableWorker.Result.success(), await { worker.doWork() })

        // PostLogin installed the callbacks that log out on an activity start with an expired token.
        Thread.sleep(4_100)
        Robolectric.buildActivity(Activity::class.java).setup()
        users.awaitStatus { it is Status.NotLoggedIn }
        val status = users.statusLiveData.value as Status.NotLoggedIn
        // The logout is forced and carries the expiry message.
        assertEquals(Status.Reason.ForceLogout to "AuthToken is expired", status.reason to status.message)
    }

    @Test
    fun pushTokenIsRegisteredOnTheDevice() {
        val koin = graph()
        val users = koin.get<UserManager>()
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        val push = koin.get<PushNotificationController>()
        assertTrue(await { push.registerFirebaseDeviceToken("fcm-token-1") } is Result.Success)
        // The server stores the token under this device's id.
        assertEquals("fcm-token-1", server.pushToken(koin.get<DeviceIdDataSource>().getDeviceId()))
    }
}
