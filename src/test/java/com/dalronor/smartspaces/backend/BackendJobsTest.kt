package com.dalronor.smartspaces.backend

import android.app.Application
import android.content.Context
import android.os.Looper
import android.provider.Settings
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.encryption.koin.EncryptionKoinModule
import com.dalronor.libs.time.AndroidTimeProvider
import com.dalronor.libs.time.Time
import com.dalronor.observable.Cancellation
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.dependecies.BackendKoinModule
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.koin.DataKoinModule
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.internal.koin.RegisterMobileDeviceUseCaseFactory
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.util.koin.UtilsKoinModule
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.CertificatePinner
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    // The singles the SDK container adds beside the backend's modules.
    private fun graph(): Koin = koinApplication {
        modules(
            listOf(
                module {
                    single<Context> { app }
                    single { Cancellation() }
                    single<Time.TimeProvider> { AndroidTimeProvider }
                    factory(definition = RegisterMobileDeviceUseCaseFactory(CLIENT_ID))
                },
                DataKoinModule.module(app),
                UtilsKoinModule.module(app),
                EncryptionKoinModule.module()
            ) + BackendKoinModule.allModules(server.baseUrl().toHttpUrl(), CLIENT_ID, CertificatePinner.DEFAULT, emptyMap())
        )
    }.koin

    @Test
    fun passwordLoginReachesReadyThenUserPasswordDeviceAndStoredSession() {
        val koin = graph()
        val users = koin.get<UserRepository>()
        assertTrue(await { users.usernamePasswordLogin("anna", "wrong") } is Result.Error)
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        awaitStatus(koin) { it == BackendStatus.Ready }
        assertEquals("Already logged in", (await { users.usernamePasswordLogin("anna", "anna-secret-1") } as Result.Error).throwable.message)

        assertEquals("u-anna", (await { users.getUser() } as Result.Success).data.id)
        assertTrue(await { users.changePassword("not-it", "new-secret") } is Result.Error)
        assertTrue(await { users.changePassword("anna-secret-1", "new-secret") } is Result.Success)

        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        assertTrue(await { koin.get<RegisterMobileDeviceUseCase>().execute() } is Result.Success)
        val deviceId = koin.get<DeviceIdDataSource>().getDeviceId()!!
        // Kept in the encrypted preferences, never as plain text.
        val stored = app.getSharedPreferences("data_sharedPref", 0).all.values
        assertTrue(stored.isNotEmpty() && stored.none { "$it".contains(deviceId) })

        // A new graph (the app started again) finds the session in the encrypted store.
        awaitStatus(graph()) { it == BackendStatus.Ready }

        // After a logout a new login is not refused as "already logged in".
        await { LogoutUserUseCaseImpl(koin.get<EncryptionRepository>(), koin.get()).execute() }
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
        val redirect = (URL(server.baseUrl() + "oauth/authorize?client_id=$CLIENT_ID&redirect_uri=smartworkspace://oauth" +
            "&username=ben&password=ben-secret-2").openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        val koin = graph()
        val users = koin.get<UserRepository>()
        assertTrue(await { users.oAuthLogin("smartworkspace://oauth#error=access_denied") } is Result.Error)
        assertTrue(await { users.oAuthLogin(redirect) } is Result.Success)
        awaitStatus(koin) { it == BackendStatus.Ready }
        assertEquals("u-ben", (await { users.getUser() } as Result.Success).data.id)
    }

    @Test
    fun refreshRenewsTokenAndThreeFailedRenewalsForceLogout() {
        server.stop()
        server = BackendServer(0, 1).start()
        val koin = graph()
        val users = koin.get<UserRepository>()
        assertTrue(await { users.usernamePasswordLogin("anna", "anna-secret-1") } is Result.Success)
        assertEquals(RefreshAuthTokenResult.Success, await { users.refreshAuthToken() })

        Thread.sleep(1_100)
        assertTrue(users.isAuthTokenExpired())
        server.stop()
        assertEquals(RefreshAuthTokenResult.Failure.CouldNotRefresh.ForceLogout, await { users.refreshAuthToken() })
        awaitStatus(koin) { it is BackendStatus.ForceLogout }
    }

    // Suspending calls run off the main thread while the test, the main thread, runs its looper.
    private fun <T> await(block: suspend () -> T): T {
        val result = AtomicReference<kotlin.Result<T>>()
        thread { result.set(runCatching { runBlocking { block() } }) }
        val end = System.currentTimeMillis() + 15_000
        while (result.get() == null && System.currentTimeMillis() < end) idle()
        return result.get()!!.getOrThrow()
    }

    private fun awaitStatus(koin: Koin, matches: (BackendStatus) -> Boolean) {
        val data = koin.get<ObservableBackendStatus>().data
        val end = System.currentTimeMillis() + 15_000
        while (data.value?.let(matches) != true && System.currentTimeMillis() < end) idle()
        assertTrue("status ${data.value}", data.value?.let(matches) == true)
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }

    private companion object {
        const val CLIENT_ID = "smartworkspace-app"
    }
}
