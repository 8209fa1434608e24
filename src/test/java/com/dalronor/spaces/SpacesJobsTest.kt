/*
 * Drives the spaces tab of MainActivity under Robolectric after a login, checking the overview
 * list, a space's device rows and the device details screen against BackendServer's data. Before
 * each test, start() sets up the test WorkManager, builds the launcher activity, logs in and
 * selects the spaces tab. After each test, stop() destroys the activity, then calls stopApp and
 * then stops the server. The helpers chain: openLab waits for the overview, taps Lab and waits for
 * its four devices, and openDetails goes on from there to one device. views and texts walk a
 * fragment's view tree, and backendState reads device states from the backend through the Koin
 * GraphQl.
 */
package com.dalronor.spaces

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.smartworkspace.app.SmartWorkspaceApplication
import com.dalronor.smartworkspace.app.activities.main.MainActivity
import com.dalronor.testing.launch
import com.dalronor.testing.selectTab
import com.dalronor.testing.shown
import com.dalronor.testing.startAndLogIn
import org.koin.core.context.GlobalContext
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.dalronor.smartspaces.apollo.iot.GetIotDevicesQuery
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.spaces.detail.SpaceDetailFragment
import com.dalronor.spaces.iotdetails.IotDeviceDetailsFragment
import com.dalronor.spaces.overview.SpacesOverviewFragment
import com.dalronor.testing.await
import com.dalronor.testing.awaitTrue
import com.dalronor.testing.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer

/** The spaces tab from the app's start (SmartWorkspaceApplication: the SDK and SpacesKoinModule in its Koin), against the backend stand-in on the settings' URL. */
@RunWith(RobolectricTestRunner::class)
class SpacesJobsTest {

    /**
     * The Robolectric application is the app's own class, so its Koin graph and its
     * workManagerConfiguration are the ones under test.
     */
    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
    /**
     * JUnit makes a new instance for each test, so each test gets a server on the fixed port 8765,
     * stopped again in stop().
     */
    private val server = BackendServer(8765).start()
    private lateinit var host: ActivityController<MainActivity>

    @Before
    fun start() {
        // Written before launch(), so anything the app reads from ANDROID_ID during its start sees
        // this value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // The test WorkManager uses the application's own configuration, and with it the app's
        // worker factory.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        host = launch(app)
        // startAndLogIn returns only once the user status is Ready, so the tab is chosen while
        // logged in.
        startAndLogIn(app, host).selectTab(R.id.spaces_navigation)
    }

    @After
    fun stop() {
        // Clears the view models, which ends their polling.
        host.destroy()
        stopApp()
        server.stop()
    }

    @Test
    fun overviewListsTheUsersSpaces() {
        val overview = shown<SpacesOverviewFragment>()
        // The view model fills the list asynchronously; waiting for any entry first keeps the
        // exact-order assertion off an empty list.
        awaitTrue { texts(overview, R.id.spaces_list).isNotEmpty() }
        assertEquals(listOf("2nd floor", "Meeting room 1", "Lab"), texts(overview, R.id.spaces_list))
    }

    @Test
    fun spaceShowsItsDevicesWithStatusAndQuickActions() {
        val space = openLab()
        assertEquals(listOf("Desk lamp", "Window jalousie", "Air conditioner", "Window sensor"), texts(space, R.id.device_name))
        // The window sensor has no quick action: its text is empty and, as the next line checks,
        // its button is GONE.
        assertEquals(listOf("Off", "Open", "Off", "window: closed, battery: 80"), texts(space, R.id.device_status))
        assertEquals(listOf("Switch on", "Close", "Switch on", ""), texts(space, R.id.device_quick_action))
        assertEquals(View.GONE, views(space, R.id.device_quick_action)[3].visibility)
        val close = views(space, R.id.device_quick_action)[1]
        close.performClick()
        // Checked straight after the click, before the looper runs: the button is disabled while
        // the change is in flight.
        assertFalse(views(space, R.id.device_quick_action)[1].isEnabled)
        // Waits until both the new status reads Closed and the button is enabled again.
        awaitTrue { texts(space, R.id.device_status)[1] == "Closed" && views(space, R.id.device_quick_action)[1].isEnabled }
        // Reads the backend directly, so this checks that the change reached the server and not
        // only the screen.
        assertEquals("closed", backendState("iot-jalousie-lab", "position"))
        // After closing, the quick action offers the opposite move.
        assertEquals("Open", texts(space, R.id.device_quick_action)[1])
    }

    @Test
    fun lampSwitchedThroughTheButtonRow() = changeThroughButtonRow("Desk lamp", 1, "iot-lamp-lab", "power", "on")

    @Test
    fun jalousieMovedThroughTheButtonRow() = changeThroughButtonRow("Window jalousie", 2, "iot-jalousie-lab", "position", "closed")

    @Test
    fun airConditionerSetThroughTheButtonRow() = changeThroughButtonRow("Air conditioner", 2, "iot-aircon-lab", "mode", "heat")

    @Test
    fun genericDeviceDetails() {
        val details = openDetails("Window sensor")
        assertEquals(listOf("Status", "window", "battery"), texts(details, R.id.detail_label))
        assertEquals(listOf("window: closed, battery: 80", "closed", "80"), texts(details, R.id.detail_value))
        assertEquals(View.GONE, details.requireView().findViewById<View>(R.id.details_button_row)!!.visibility)
    }

    @Test
    fun failedChangeEndsTheLoadingWithAnErrorAndKeepsTheState() {
        val details = openDetails("Desk lamp")
        val row = details.requireView().findViewById<ViewGroup>(R.id.details_button_row)!!
        // Stopping the server before the click makes the change request fail.
        server.stop()
        row.getChildAt(1).performClick()
        // Once loading ends, the error view must be visible and the selection must still be on
        // button 0, the state before the click.
        awaitTrue { details.viewModel.isLoading.value == false }
        assertEquals(View.VISIBLE, details.requireView().findViewById<View>(R.id.details_error)!!.visibility)
        assertTrue(row.getChildAt(0).isSelected)
        assertFalse(row.getChildAt(1).isSelected)
    }

    /** Presses the button of [value]: the row loads until the poll after the change shows the backend's new state. */
    private fun changeThroughButtonRow(device: String, button: Int, id: String, property: String, value: String) {
        val details = openDetails(device)
        val row = details.requireView().findViewById<ViewGroup>(R.id.details_button_row)!!
        assertFalse(row.getChildAt(button).isSelected)
        row.getChildAt(button).performClick()
        // Loading is already true straight after the click, before any looper run.
        assertEquals(true, details.viewModel.isLoading.value)
        awaitTrue { details.viewModel.isLoading.value == false }
        assertEquals(value, backendState(id, property))
        // Finds the label equal to the property name and reads the value at the same index, so
        // both lists must come out in the same order.
        assertEquals(value, texts(details, R.id.detail_value)[texts(details, R.id.detail_label).indexOf(property)])
        // Exactly one button is selected, the one pressed.
        assertEquals(listOf(button), row.children.withIndex().filter { it.value.isSelected }.map { it.index }.toList())
    }

    private fun openLab(): SpaceDetailFragment {
        val overview = shown<SpacesOverviewFragment>()
        awaitTrue { "Lab" in texts(overview, R.id.spaces_list) }
        views(overview, R.id.spaces_list).single { (it as TextView).text == "Lab" }.performClick()
        // Returns only after all four Lab devices are bound.
        return shown<SpaceDetailFragment>().also { space -> awaitTrue { texts(space, R.id.device_name).size == 4 } }
    }

    private fun openDetails(device: String): IotDeviceDetailsFragment {
        val space = openLab()
        (views(space, R.id.device_name).single { (it as TextView).text == device }.parent.parent as View).performClick()
        return shown<IotDeviceDetailsFragment>().also { details -> awaitTrue { texts(details, R.id.detail_label).isNotEmpty() } }
    }

    /**
     * Delegates to FragmentActivity.shown, which runs the looper until the nav host's last child
     * fragment is an F with a view.
     */
    private inline fun <reified F : Fragment> shown(): F = host.get().shown()

    /** The views with [id] in the fragment, or the children of the container [id]. */
    private fun views(fragment: Fragment, id: Int): List<View> {
        // Depth-first list of the view and all its descendants, with the view itself first.
        fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.children?.flatMap { all(it) }?.toList() ?: emptyList())
        val found = all(fragment.requireView()).filter { it.id == id }
        // When the only match is a ViewGroup, such as a list container, its children are returned
        // instead. Otherwise every match is returned, or an empty list.
        return (found.singleOrNull() as? ViewGroup)?.children?.toList() ?: found
    }

    private fun texts(fragment: Fragment, id: Int) = views(fragment, id).map { (it as TextView).text.toString() }

    /**
     * The query runs off the main thread through await while the looper turns. The !! and single
     * fail the test when data is missing or the id is absent or repeated. The result is null when
     * the device has no such property.
     */
    private fun backendState(id: String, property: String) =
        (await { GlobalContext.get().get<GraphQl>().query(GetIotDevicesQuery()) }.dataOrNull?.value)!!.single { it.id == id }.states[property]
}
