package com.dalronor.smartspaces.sdk

import android.app.Activity
import android.app.Application
import android.provider.Settings
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.dalronor.push.PushNotificationController
import com.dalronor.push.PushPluginInitializer
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.RefreshAuthTokenWorker
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.sdk.UserManager.Status
import com.dalronor.smartspaces.sdk.internal.ActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.RefreshAuthTokenLifecycleCallbacks
import com.dalronor.testing.CLIENT_ID
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.sdkTestGraph
import com.dalronor.testing.userManagerTestModule
import java.net.HttpURLConnection
import java.net.URL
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
 * The user jobs through UserManagerImpl as SdkKoinModule builds it (userManagerTestModule) and the
 * push plugin's module, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private var server = BackendServer(0).start()
    private val calls = mutableListOf<String>()

    @Before
    fun deviceId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
    }

    @After
    fun tearDown() = server.stop()

    private fun graph(): Koin = sdkTestGraph(app, server.baseUrl(), userManagerTestModule(calls), PushPluginInitializer().koin())

    private fun UserManager.awaitStatus(matches: (Status?) -> Boolean) =
        awaitTrue({ "status ${statusLiveData.value}" }) { matches(statusLiveData.value) }

    @Test
    fun passwordLoginChangePasswordLogoutAndLoginAgain() {
        val koin = graph()
        val users = koin.get<UserManager>()
        users.awaitStatus { it is Status.NotLoggedIn }
        assertTrue(await { users.usernamePasswordLogin("anna", "wrong") } is Result.Error)
        assertEquals(emptyList<String>(), calls)

        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        users.awaitStatus { it == Status.Ready }
        assertTrue(koin.get<DeviceIdDataSource>().getDeviceId() != null)
        awaitTrue { users.userLiveData.value?.data?.email == "anna.berger@example.com" }
        assertEquals("Anna Berger", users.userLiveData.value?.data?.fullName)

        assertTrue(await { users.changePassword("not-it", "new-secret") } is Result.Error)
        assertTrue(await { users.changePassword("anna-secret-1", "new-secret") } is Result.Success)

        val statuses = mutableListOf<Status?>()
        koin.get<InternalUserManager>().userStatusObservable.observe { statuses += it }
        users.logout()
        users.awaitStatus { it is Status.NotLoggedIn }
        assertTrue(statuses[1] is Status.LoggingOut)
        assertEquals(Status.Reason.Logout, (users.statusLiveData.value as Status.NotLoggedIn).reason)
        awaitTrue { calls.size == 4 }
        assertEquals(listOf("postLogin true", "destroyBlueId", "postLogout", "reload"), calls)

        // The container built anew after the reload: the new password logs in, the old one not.
        val again = graph().get<UserManager>()
        again.awaitStatus { it is Status.NotLoggedIn }
        assertTrue(await { again.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Error)
        assertTrue(await { again.usernamePasswordLogin("anna", "new-secret") } is Result.Success)
        again.awaitStatus { it == Status.Ready }
    }

    @Test
    fun oAuthLoginFromRedirectUri() {
        val redirect = (URL(server.baseUrl() + "oauth/authorize?client_id=$CLIENT_ID&redirect_uri=smartworkspace://oauth" +
            "&username=ben&password=ben-secret-2").openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        val users = graph().get<UserManager>()
        assertTrue(await { users.oAuthLogin(redirectUri = "smartworkspace://oauth#error=access_denied") } is Result.Error)
        assertTrue(await { users.oAuthLogin(redirectUri = redirect) } is Result.Success)
        users.awaitStatus { it == Status.Ready }
        assertEquals(listOf("postLogin true"), calls)
    }

    @Test
    fun externalTokenLogin() {
        val users = graph().get<UserManager>()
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
        assertEquals(ListenableWorker.Result.success(), await { worker.doWork() })

        Thread.sleep(4_100)
        ActivityLifecycleCallbacks.install(app, RefreshAuthTokenLifecycleCallbacks(koin.get()))
        Robolectric.buildActivity(Activity::class.java).setup()
        users.awaitStatus { it is Status.NotLoggedIn }
        val status = users.statusLiveData.value as Status.NotLoggedIn
        assertEquals(Status.Reason.ForceLogout to "AuthToken is expired", status.reason to status.message)
    }

    @Test
    fun pushTokenIsRegisteredOnTheDevice() {
        val koin = graph()
        val users = koin.get<UserManager>()
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        val push = koin.get<PushNotificationController>()
        assertTrue(await { push.registerFirebaseDeviceToken("fcm-token-1") } is Result.Success)
        assertEquals("fcm-token-1", server.pushToken(koin.get<DeviceIdDataSource>().getDeviceId()))
    }
}
