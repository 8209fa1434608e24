/*
 * Hosts the main navigation graph and turns SingleViewModel's screen into UI. The graph is
 * inflated again with the start destination derived from the screen. The bottom tabs show only on
 * the Tabs screen. The external login and PIN screens start their own activities. Tab menu items
 * use the tabs' destination ids, so a selection maps back to its tab. An alarm id from a
 * notification intent waits in alarmId until the Tabs screen shows. The top bar's items depend on
 * the screen, the current tab and the icon data.
 */
package com.dalronor.smartworkspace.app.activities.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.fragment.NavHostFragment
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.LoginType
import com.dalronor.core.Navigator
import com.dalronor.smartworkspace.app.activities.login.LoginResult
import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginActivity
import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginActivity
import com.dalronor.smartworkspace.app.activities.pin.PinActivity
import com.dalronor.smartworkspace.app.screens.alarm.AlarmFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.spardab.hallobloko.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The launcher: the single activity hosting the main navigation graph. Logged out it shows the
 * login of the build's login type, logged in the PIN screen when one is asked for, then the tabs.
 */
class MainActivity : AppCompatActivity() {

    private val buildConfiguration: BuildConfiguration by inject()

    private val navigator: Navigator by inject()

    private val viewModel: SingleViewModel by viewModel { parametersOf(this, NavGraphProvider(buildConfiguration)) }

    private lateinit var navController: NavController

    /**
     * The latest value of nonEmptyIcons. It stays null before the first value and while no user is
     * Ready, which keeps the locker and alarm items hidden.
     */
    private var icons: NonEmptyIconsData? = null

    /** The alarm whose notification was tapped, until its list shows. */
    private var alarmId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Read only on a fresh start, so a re-created activity doesn't navigate to the same alarm
        // a second time.
        if (savedInstanceState == null) alarmId = intent.getStringExtra(AlarmFragment.SCROLL_TO_ITEM_ID)
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val tabBar = findViewById<BottomNavigationView>(R.id.tabs)!!
        // The menu item id is the tab's destinationId and its order is the index. This lets the
        // selection listener find the tab by itemId; with two tabs on one destination, first picks
        // the earlier one.
        buildConfiguration.tabs.forEachIndexed { index, tab ->
            tabBar.menu.add(0, tab.destinationId, index, tab.getDisplayName(this)).setIcon(tab.drawableResId)
        }
        tabBar.setOnItemSelectedListener { item ->
            navController.navigate(buildConfiguration.tabs.first { it.destinationId == item.itemId }.startNavDirections)
            // Returning true marks the tapped item as selected.
            true
        }
        // The locker and alarm items depend on which tab holds the current destination, so the
        // menu is prepared again after each navigation.
        navController.addOnDestinationChangedListener { _, _, _ -> invalidateOptionsMenu() }

        viewModel.startDestination.observe(this) { start ->
            // The graph survives a re-creation; it is set anew only for another start.
            if (navController.currentDestination == null || navController.graph.startDestinationId != start) {
                // Setting the graph replaces the back stack and navigates to the new start
                // destination.
                navController.graph = navController.navInflater.inflate(R.xml.main_navigation).apply { setStartDestination(start) }
            }
            // Called once the graph matches the current start, so a pending alarm navigates on
            // that graph.
            showAlarm()
        }
        viewModel.screen.observe(this) { screen ->
            tabBar.visibility = if (screen == SingleViewModel.Screen.Tabs && buildConfiguration.tabs.isNotEmpty()) View.VISIBLE else View.GONE
            invalidateOptionsMenu()
        }
        // startScreen acts only on the external logins and the PIN screen; the internal login and
        // the tabs are destinations of the graph itself.
        viewModel.screenEvents.observe(this) { event -> event.consume(::startScreen) }
        viewModel.bluetoothOff.observe(this) { findViewById<View>(R.id.bluetoothOff)!!.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.locationOff.observe(this) { findViewById<View>(R.id.locationOff)!!.visibility = if (it) View.VISIBLE else View.GONE }
        // Falls back to the unit's id when it has no display name.
        viewModel.tapOpening.observe(this) { event ->
            event.consume { Toast.makeText(this, getString(R.string.tap_opening, it.displayName ?: it.id), Toast.LENGTH_SHORT).show() }
        }
        viewModel.nonEmptyIcons.observe(this) {
            icons = it
            invalidateOptionsMenu()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        alarmId = intent.getStringExtra(AlarmFragment.SCROLL_TO_ITEM_ID)
        showAlarm()
    }

    /** The alarm list at the tapped alarm, once the tabs show (after the PIN, if one is set). */
    private fun showAlarm() {
        val id = alarmId ?: return
        // While a login or PIN screen shows, the id is kept for a later call from the
        // startDestination observer or onNewIntent.
        if (viewModel.screen.value != SingleViewModel.Screen.Tabs) return
        // Cleared before navigating, so later calls don't open the alarm again.
        alarmId = null
        navController.navigate(R.id.to_alarmFragment, bundleOf(AlarmFragment.SCROLL_TO_ITEM_ID to id))
    }

    private fun startScreen(screen: SingleViewModel.Screen) {
        when (screen) {
            // Matches by data-class equality. Login(LoginType.Internal) falls to else, because its
            // fragment is the graph's start destination.
            SingleViewModel.Screen.Login(LoginType.External.Token) -> ExternalIdentifierLoginActivity.startForResult(this)
            SingleViewModel.Screen.Login(LoginType.External.OAuth) ->
                startActivityForResult(Intent(this, ExternalOAuthLoginActivity::class.java), OAUTH_REQUEST_CODE)
            is SingleViewModel.Screen.Pin -> startActivity(PinActivity.createIntent(this, screen.mode))
            else -> Unit
        }
    }

    /** Leaving an external login without logging in leaves the app. */
    @Deprecated("startActivityForResult is how ExternalIdentifierLoginActivity returns its result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code isn't checked, so the OAuth login's result also goes through
        // ExternalIdentifierLoginActivity.getResult.
        if (ExternalIdentifierLoginActivity.getResult(resultCode) == LoginResult.FAILED) finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_top_bar, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The current tab is the configured tab whose destination lies in the current
        // destination's hierarchy, so screens nested in a tab still count as that tab. Outside all
        // tabs this is null, and showsTopBarIcons then hides the locker and alarm items.
        val tab = buildConfiguration.tabs.firstOrNull { tab -> navController.currentDestination?.hierarchy?.any { it.id == tab.destinationId } == true }
        val shown = viewModel.screen.value == SingleViewModel.Screen.Tabs
        menu.findItem(R.id.settings).isVisible = shown
        // Each icon needs three things: the Tabs screen, a tab listed for top bar icons, and a
        // true flag. Until icons arrives, the flag reads as false.
        menu.findItem(R.id.locker).isVisible = shown && viewModel.showsTopBarIcons(tab) && icons?.lockers == true
        menu.findItem(R.id.alarms).isVisible = shown && viewModel.showsTopBarIcons(tab) && icons?.alarms == true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.settings -> navigator.toSettingsFragment(navController)
            R.id.locker -> navigator.toLockerFragment(navController)
            // Navigates straight to the alarm list without a scroll-to id, unlike showAlarm.
            R.id.alarms -> navController.navigate(R.id.to_alarmFragment)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private companion object {
        /**
         * Identifies the OAuth login's result.
         */
        const val OAUTH_REQUEST_CODE = 7
    }
}
