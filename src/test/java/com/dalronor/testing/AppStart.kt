package com.dalronor.testing

import android.app.Application
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.spardab.hallobloko.R
import net.solmedex.DeviceCache
import net.solmedex.sdk.api.SdkForAndroid
import net.solmedex.sdk.ontouch.AbstractOnTouch
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The app as its users start it (the manifest's launcher), logged in as Anna through its login screen. */
fun startAndLogIn(app: Application, launched: ActivityController<MainActivity> = launch(app)): MainActivity {
    val users = GlobalContext.get().get<UserManager>()
    val main = launched.get()
    awaitTrue { main.findViewById<View>(R.id.username) != null }
    main.findViewById<EditText>(R.id.username)!!.setText("anna")
    main.findViewById<EditText>(R.id.password)!!.setText("anna-secret-1")
    main.findViewById<View>(R.id.loginButton)!!.performClick()
    awaitTrue({ "status ${users.statusLiveData.value}" }) { users.statusLiveData.value == UserManager.Status.Ready }
    return main
}

/** The app as its users start it: the manifest's launcher. */
fun launch(app: Application): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).setup()

fun startApp(app: Application): MainActivity = launch(app).get()

/** The screen the main screen's navigation host shows, once its view is there. */
inline fun <reified F : Fragment> FragmentActivity.shown(): F {
    val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
    awaitTrue({ "showing ${host.childFragmentManager.fragments}" }) { host.childFragmentManager.fragments.lastOrNull().let { it is F && it.view != null } }
    return host.childFragmentManager.fragments.last() as F
}

/** The main screen's tab of a feature's graph chosen, as a tap on it does. */
fun FragmentActivity.selectTab(graphId: Int) {
    findViewById<BottomNavigationView>(R.id.tabs)!!.selectedItemId = graphId
}

/**
 * Ends a test's app: the lock SDK forgotten (see [forgetLockSdk]), then the app's Koin.
 */
fun stopApp() {
    forgetLockSdk()
    stopKoin()
}

/**
 * The lock SDK keeps its device (with the Application it was made with) and its cache of Bluetooth
 * devices in statics, one per process, while each test has an Application of its own: the device is
 * destroyed as a logout does and both are forgotten, so the next test's user starts without them.
 * So are OnTouch, which holds the device it was started with, and the store folder, a system
 * property: the next device keeps its files in its own test's folder, where no device that an
 * earlier test left running writes.
 */
fun forgetLockSdk() {
    SdkForAndroid.getInstance(RuntimeEnvironment.getApplication()).destroy()
    SdkForAndroid::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    AbstractOnTouch::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    DeviceCache.getInstance().clear()
    System.clearProperty("net.solmedex.sdk.storePath")
}
