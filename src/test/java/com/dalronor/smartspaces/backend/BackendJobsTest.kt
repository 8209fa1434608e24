/*
 * Runs login, session, device and token-renewal jobs against a local BackendServer, each through a
 * fresh Koin graph from sdkTestGraph. Several graphs built on the same Application act as the app
 * starting again: they share its preferences, so a session stored through one graph is found by
 * the next. Results are awaited through the testing helpers, and awaitStatus waits on
 * ObservableBackendStatus until a predicate holds. server is a var because the renewal test
 * replaces it with one built with a second argument before building its graph.
 */
package com.dalronor.smartspaces.backend

import android.app.Application
import android.provider.Settings
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.testing.CLIENT_ID
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.sdkTestGraph
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/** The backend's jobs against the stand-in, through the graph BackendKoinModule.allModules joins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private var server = BackendServer(0).start()

    @After
    fun tearDown() = server.stop()

    private fun graph(): Koin = sdkTestGraph(app, server.baseUrl())

    @Test
    fun passwordLoginReachesReadyThenUserPasswordDeviceAndStoredSession() {
        val koin = graph()
        val users = koin.get<UserRepository>()
        assertTrue(await { users.usernamePasswordLogin("anna", "wrong") } is Result.Error)
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        awaitStatus(koin) { it == BackendStatus.Ready }
        // A second login while Ready fails with exactly this message.
        assertEquals("Already logged in", (await { users.usernamePasswordLogin("anna", "anna-secret-1") } as Result.Error).throwable.message)

        assertEquals("u-anna", (await { users.getUser() } as Result.Success).data.id)
        // changePassword checks the current password. The wrong one fails; the right one succeeds,
        // and new-secret becomes the password used after the logout below.
        assertTrue(await { users.changePassword("not-it", "new-secret") } is Result.Error)
        assertTrue(await { users.changePassword("anna-secret-1", "new-secret") } is Result.Success)

        // A fixed ANDROID_ID is set before the device registration runs.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        assertTrue(await { koin.get<RegisterMobileDeviceUseCase>().execute() } is Result.Success)
        val deviceId = koin.get<DeviceIdDataSource>().getDeviceId()!!
        // Kept in the encrypted preferences, never as plain text.
        val stored = app.getSharedPreferences("data_sharedPref", 0).all.values
        // data_sharedPref must hold something, and no stored value, read as a string, may contain
        // the device id.
        assertTrue(stored.isNotEmpty() && stored.none { "$it".contains(deviceId) })

        // A new graph (the app started again) finds the session in the encrypted store.
        val restarted = graph()
        // Only the new graph is awaited; the stored session must bring it to Ready without a login
        // call.
        awaitStatus(restarted) { it == BackendStatus.Ready }

        // After a logout (through the running app's graph, whose settings may still be refreshing)
        // a new login is not refused as "already logged in".
        await { LogoutUserUseCaseImpl(restarted.get<EncryptionRepository>(), restarted.get()).execute() }
        // A further graph reads the store as the logout left it and must start as NotLoggedIn.
        val afterLogout = graph()
        awaitStatus(afterLogout) { it == BackendStatus.NotLoggedIn }
        val usersAfterLogout = afterLogout.get<UserRepository>()
        assertTrue(await { usersAfterLogout.usernamePasswordLogin("anna", "new-secret") } is Result.Success)
    }

    @Test
    fun externalTokenLogin() {
        val koin = graph()
        val users = koin.get<UserRepository>()
        assertTrue(await { users.externalTokenLogin("ext-unknown") } is Result.Error)
        assertTrue(await { users.externalTokenLogin("ext-anna-7f3c91") } is Result.Success)
        awaitStatus(koin) { it == BackendStatus.Ready }
    }

    @Test
    fun oAuthLoginFromRedirectUri() {
        // Redirects are switched off, so the Location header, which holds the redirect URI with
        // its result, is read instead of followed.
        val redirect = (URL(server.baseUrl() + "oauth/authorize?client_id=$CLIENT_ID&redirect_uri=smartworkspace://oauth" +
            "&username=ben&password=ben-secret-2").openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        val koin = graph()
        val users = koin.get<UserRepository>()
        // A redirect carrying error=access_denied must make the login fail.
        assertTrue(await { users.oAuthLogin("smartworkspace://oauth#error=access_denied") } is Result.Error)
        assertTrue(await { users.oAuthLogin(redirect) } is Result.Success)
        awaitStatus(koin) { it == BackendStatus.Ready }
        assertEquals("u-ben", (await { users.getUser() } as Result.Success).data.id)
    }

    @Test
    fun refreshRenewsTokenAndThreeFailedRenewalsForceLogout() {
        server.stop()
        // The second constructor argument is 1. After the 1100 ms sleep below, the token is
        // expected to count as expired, so this server's tokens last no longer than that.
        server = BackendServer(0, 1).start()
        val koin = graph()
        val users = koin.get<UserRepository>()
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        // A renewal while the server is still running succeeds.
        assertEquals(RefreshAuthTokenResult.Success, await { users.refreshAuthToken() })

        Thread.sleep(1_100)
        assertTrue(users.isAuthTokenExpired())
        server.stop()
        // With the server stopped, a single refreshAuthToken call is expected to return
        // ForceLogout, and the status is expected to follow.
        assertEquals(RefreshAuthTokenResult.Failure.CouldNotRefresh.ForceLogout, await { users.refreshAuthToken() })
        awaitStatus(koin) { it is BackendStatus.ForceLogout }
    }

    private fun awaitStatus(koin: Koin, matches: (BackendStatus) -> Boolean) {
        val data = koin.get<ObservableBackendStatus>().data
        // When the wait gives up, the message lambda reports the last status seen; a null status
        // never matches.
        awaitTrue({ "status ${data.value}" }) { data.value?.let(matches) == true }
    }
}
