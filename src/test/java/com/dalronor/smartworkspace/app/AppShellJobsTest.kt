/*
 * Drives the app's user-facing shell under Robolectric, starting from the real Application so Koin
 * and the SDK exist as at launch, with a BackendServer on port 8765 answering requests. Each test
 * builds a fresh server. The @Before fixes the ANDROID_ID and installs a test WorkManager before
 * UserManager is resolved, and @After stops the app and then the server. The tests cover the main
 * screen's Bluetooth and location banners and its tabs, PIN creation, unlocking and configuration,
 * and the username, external-identifier and OAuth logins. Waits poll through awaitTrue, and a
 * finished login is read from UserManager's status LiveData.
 */
package com.dalronor.smartworkspace.app

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.PinConfiguration
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.LoginResult
import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginActivity
import com.dalronor.smartworkspace.app.activities.login.internal.UsernameViewModel
import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginActivity
import com.dalronor.smartworkspace.app.activities.pin.PinActivity
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel.Modes
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.testing.CLIENT_ID
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.startApp
import com.dalronor.testing.startAndLogIn
import de.spardab.hallobloko.R
import java.net.HttpURLConnection
import java.net.URL
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import com.dalronor.smartworkspace.app.activities.main.MainActivity
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import com.dalronor.testing.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * The app shell's jobs from the app's own start (the manifest's Application, its Koin graph and the
 * SDK it builds), against the backend stand-in on the settings' URL.
 */
@RunWith(RobolectricTestRunner::class)
class AppShellJobsTest {

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
    /**
     * JUnit creates one instance per test method, so each test starts its own server on the fixed
     * port; tearDown stops it, which the next test needs before it binds the same port.
     */
    private val server = BackendServer(8765).start()
    /**
     * GlobalContext.get() throws unless Koin is already started, so this field depends on the
     * Application having built its graph before the test instance is created.
     */
    private val koin = GlobalContext.get()
    /**
     * Assigned in sdk() only after the device ID and test WorkManager are in place; reading it
     * before sdk() runs throws UninitializedPropertyAccessException.
     */
    private lateinit var users: UserManager

    @Before
    fun sdk() {
        // Writes a fixed ANDROID_ID into the secure settings before anything in the test reads it,
        // so every run sees the same value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // Builds the test WorkManager from the app's own workManagerConfiguration, so workers are
        // created the way the app creates them; this must happen before any
        // WorkManager.getInstance call.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        users = koin.get()
    }

    @After
    fun tearDown() {
        // The app is stopped before the server, so no request from the app is in flight when the
        // port closes.
        stopApp()
        server.stop()
    }

    /**
     * Gives null when the view's own visibility is not VISIBLE. It checks only this flag, not
     * isShown, so a visible view inside a hidden parent still yields its text. A missing id throws
     * through !!.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /**
     * The first lambda builds the failure message from the last status seen, so a timeout reports
     * where the login stopped.
     */
    private fun loggedIn() = awaitTrue({ "status ${users.statusLiveData.value}" }) { users.statusLiveData.value == UserManager.Status.Ready }

    /**
     * The member takes no parameters, so the call inside resolves to the imported helper with one
     * parameter, bound here to this test's app.
     */
    private fun startAndLogIn() = startAndLogIn(app)

    @Test
    fun firstScreenIsTheLoginThenTheTabsWithBluetoothAndLocationChecks() {
        val main = startAndLogIn()
        // The login form's username field going away marks the switch from the login to the tabbed
        // main screen.
        awaitTrue { main.findViewById<View>(R.id.username) == null }
        // At start Bluetooth reads as off and location as on: the Bluetooth banner shows and the
        // location banner is hidden, so text() returns null for it.
        assertEquals("Bluetooth is off. Turn it on to open doors.", main.text(R.id.bluetoothOff))
        assertEquals(null, main.text(R.id.locationOff))
        awaitTrue { main.findViewById<View>(R.id.settings)?.isShown == true }
        // Location is turned off in the shadow and then the providers-changed broadcast is sent;
        // the banner appearing shows the screen reacts to that broadcast.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        awaitTrue { main.text(R.id.locationOff) == "Location is off. Turn it on to find doors nearby." }
        // Only a broadcast carrying STATE_ON is sent and the adapter shadow is left as it was, so
        // the banner must follow the broadcast's extra.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        awaitTrue { main.text(R.id.bluetoothOff) == null }

        // The settings' tabs, each a feature's graph: the spaces tab shows the user's spaces.
        val tabs = main.findViewById<BottomNavigationView>(R.id.tabs)!!
        // Titles are read in menu order, so a reordered or renamed tab fails here.
        assertEquals(listOf("Doors", "Bookings", "Spaces", "Lockers"), (0 until tabs.menu.size()).map { tabs.menu.getItem(it).title.toString() })
        // Setting selectedItemId switches the tab as a tap would; "Lab" must then appear somewhere
        // in the window's text, filled from the backend's spaces for the logged-in user.
        tabs.selectedItemId = R.id.spaces_navigation
        awaitTrue { "Lab" in main.window.decorView.texts() }
    }

    /**
     * Walks the subtree depth-first and collects the text of every TextView, hidden ones included;
     * EditText and Button are TextViews, so their text counts too, while other leaf views add
     * nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun aConfiguredPinIsAskedForAfterLogin() {
        // The current binding is taken first so the override can delegate to it; only
        // pinConfiguration changes, forced to Always, and override = true is needed because the
        // type is already bound.
        val buildConfiguration = koin.get<BuildConfiguration>()
        loadKoinModules(module {
            single<BuildConfiguration>(override = true) {
                object : BuildConfiguration by buildConfiguration { override val pinConfiguration = PinConfiguration.Always }
            }
        })
        // The override is loaded before the app starts, so the login flow reads the forced
        // configuration.
        val main = startAndLogIn()
        // Only the class of the next started activity is checked, with peek leaving it in the
        // queue; the PIN screen itself is not driven.
        awaitTrue { shadowOf(main).peekNextStartedActivity()?.component?.className == PinActivity::class.java.name }
    }

    @Test
    fun setPinUnlockWithItAndWrongPinRefused() {
        val locked = koin.get<LockedState>()
        // Builds PinActivity straight from its createIntent for the given mode, bypassing login;
        // setup() runs it through to resumed.
        fun pinScreen(mode: Modes) = Robolectric.buildActivity(PinActivity::class.java, PinActivity.createIntent(app, mode)).setup().get()
        // Setting the text is enough to submit: the title and error change right after each call,
        // with no button pressed.
        fun Activity.enter(pin: String) = findViewById<EditText>(R.id.pinInput)!!.setText(pin)

        val create = pinScreen(Modes.Create)
        assertEquals("Choose a PIN", create.text(R.id.pinTitle))
        create.enter("1234")
        assertEquals("Repeat your PIN", create.text(R.id.pinTitle))
        // A different repeat shows the mismatch error and returns to choosing, so 1234 is then
        // entered twice more: once to choose and once to repeat.
        create.enter("1243")
        assertEquals("The PINs did not match. Choose a PIN again.", create.text(R.id.pinError))
        create.enter("1234")
        create.enter("1234")
        assertTrue(create.isFinishing)
        assertTrue(koin.get<PinInput>().isRegistered())
        // Creating a PIN leaves the app unlocked.
        assertEquals(false, locked.locked.value)

        // onStop is called directly with the process owner to act as the app going to the
        // background; the assertion after the wrong PIN shows this locked the app.
        locked.onStop(ProcessLifecycleOwner.get())
        val unlock = pinScreen(Modes.Unlock)
        unlock.enter("9999")
        assertEquals("Wrong PIN", unlock.text(R.id.pinError))
        // A wrong PIN keeps the screen open and the app locked; only the registered PIN finishes
        // the screen and unlocks.
        assertFalse(unlock.isFinishing)
        assertEquals(true, locked.locked.value)
        unlock.enter("1234")
        assertTrue(unlock.isFinishing)
        assertEquals(false, locked.locked.value)
    }

    @Test
    fun pinConfigurationDecidesWhetherAPinIsAsked() {
        val buildConfiguration = koin.get<BuildConfiguration>()
        // Builds a fresh PinInput per case with a delegating configuration instead of overriding
        // Koin; the other constructor arguments come from the graph.
        fun asks(configuration: PinConfiguration) = PinInput(koin.get(), app.contentResolver,
            object : BuildConfiguration by buildConfiguration { override val pinConfiguration = configuration }, koin.get()).usePinInput()
        assertTrue(asks(PinConfiguration.Always))
        assertFalse(asks(PinConfiguration.Never))
        // Unprotected asks for a PIN only when the keyguard reports no secure lock, so both
        // keyguard states are set and checked.
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        keyguard.setIsDeviceSecure(false)
        assertTrue(asks(PinConfiguration.Unprotected))
        keyguard.setIsDeviceSecure(true)
        assertFalse(asks(PinConfiguration.Unprotected))
    }

    @Test
    fun usernameLoginErrorsThenLoginEnqueuesPushTokenWorker() {
        val login = koin.get<UsernameViewModel>()
        // An empty password is refused with the empty-field message before any network use.
        login.login("anna", "")
        assertEquals(R.string.login_error_empty_field, login.error.value)
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is saved, cleared to act as offline, and restored after the check so
        // the later login on the form can reach the server.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        login.login("anna", "anna-secret-1")
        assertEquals(R.string.login_error_no_network, login.error.value)
        shadowOf(manager).setActiveNetworkInfo(network)

        // On the login form: a refused login leaves the form as it was typed.
        val main = startApp(app)
        awaitTrue { main.findViewById<View>(R.id.username) != null }
        val username = main.findViewById<EditText>(R.id.username)!!
        username.setText("anna")
        main.findViewById<EditText>(R.id.password)!!.setText("wrong")
        main.findViewById<View>(R.id.loginButton)!!.performClick()
        awaitTrue { main.text(R.id.loginError) == main.getString(R.string.login_error_failed) }
        // assertSame shows the failed login kept the same view instance rather than rebuilding the
        // form, so the typed username survives.
        assertSame(username, main.findViewById<EditText>(R.id.username))
        assertEquals("anna", username.text.toString())

        main.findViewById<EditText>(R.id.password)!!.setText("anna-secret-1")
        main.findViewById<View>(R.id.loginButton)!!.performClick()
        loggedIn()
        // Exactly one push-token work item with that tag must exist after login; a duplicate
        // enqueue fails the size check.
        awaitTrue { WorkManager.getInstance(app).getWorkInfosByTag("RegisterPushNotificationTokenWorker").get().size == 1 }
    }

    @Test
    fun externalTokenLogin() {
        val screen = Robolectric.buildActivity(ExternalIdentifierLoginActivity::class.java).setup().get()
        val token = screen.findViewById<EditText>(R.id.externalIdentifierTextInputEditText)!!
        token.setText("ext-unknown")
        screen.findViewById<View>(R.id.loginButton)!!.performClick()
        // An identifier the server does not know gives the failure message and leaves the screen
        // open.
        awaitTrue { screen.text(R.id.loginError) == "Login failed. Please check your details." }
        token.setText("ext-anna-7f3c91")
        screen.findViewById<View>(R.id.loginButton)!!.performClick()
        awaitTrue { screen.isFinishing }
        // getResult maps the activity's result code back to a LoginResult.
        assertEquals(LoginResult.SUCCESSFUL, ExternalIdentifierLoginActivity.getResult(shadowOf(screen).resultCode))
        loggedIn()
    }

    @Test
    fun oAuthLoginFromTheRedirect() {
        // Started without data, the activity opens the configured OAuth URL with ACTION_VIEW, as a
        // browser would be asked to.
        val start = Robolectric.buildActivity(ExternalOAuthLoginActivity::class.java).setup().get()
        val browser = shadowOf(start).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(koin.get<BuildConfiguration>().oAuthUrl, browser.dataString)

        val redirect = (URL(server.baseUrl() + "oauth/authorize?client_id=$CLIENT_ID&redirect_uri=smartworkspace://oauth" +
            "&username=ben&password=ben-secret-2").openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        // The redirect goes back in as a VIEW intent, as the system would deliver it; the screen
        // finishing and the status reaching Ready show the code was exchanged.
        val screen = Robolectric.buildActivity(ExternalOAuthLoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get()
        awaitTrue { screen.isFinishing }
        loggedIn()
    }
}
