package net.solmedex

import android.app.Application
import android.bluetooth.BluetoothManager
import com.dalronor.testing.awaitAdvancingClock
import com.dalronor.testing.awaitTrue
import java.util.Date
import java.util.UUID
import javax.crypto.spec.SecretKeySpec
import net.solmedex.sdk.api.Channel
import net.solmedex.sdk.api.Command
import net.solmedex.sdk.api.SdkForAndroid
import net.solmedex.sdk.api.SecuredObject
import net.solmedex.sdk.api.exceptions.DeviceNotFoundException
import net.solmedex.sdk.api.exceptions.LockNotAssociatedException
import net.solmedex.sdk.internal.SdkProperty
import net.solmedex.sdk.metrics.AndroidSdkMetrics
import net.solmedex.sdk.ontouch.AbstractOnTouch
import org.json.JSONArray
import org.json.JSONObject
import com.dalronor.testing.forgetLockSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import stubs.lock.LockStandIn

/** The SDK's stores in files under SdkProperty.STORE_PATH, and a stored lock opened through its AccessLock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoresJobsTest {

    @get:Rule val folder = TemporaryFolder()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Fetched at construction, before setUp; forgetLockSdk in tearDown destroys it, so the next
     * test gets a new instance.
     */
    private val device = SdkForAndroid.getInstance(app)
    /**
     * A fixed 16-byte AES key, so a second store built with it reads what the first one wrote.
     */
    private val key = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
    private val metrics = AndroidSdkMetrics()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // A fresh folder per test keeps files written by earlier tests out of sight.
        SdkProperty.STORE_PATH.setValue(folder.root.path)
    }

    @After
    fun tearDown() {
        forgetLockSdk()
        // Only the first test assigns server, so the check keeps teardown from throwing in the
        // others.
        if (::server.isInitialized) server.stop()
    }

    @Test
    fun storedLockOpensThroughItsAccessLockAndUngrantedLockIsRefused() {
        // Port 0 takes any free port, and baseUrl carries the one chosen.
        server = BackendServer(0).start()
        // Set before initialize, which is given a trust center URL built from the stub server's
        // base URL.
        SdkProperty.ALLOW_HTTP.setValue("true")
        device.initialize().withApiKey("anna-blueid-api-key").onTrustCenter(server.baseUrl() + "trustcenter").now()
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        // Drops any cache entry under the lock's address without colons, the key form
        // addFoundBluetoothDevice uses, so no earlier entry stands in for this lock.
        DeviceCache.getInstance().remove("C0FFEE000001")
        val lock = LockStandIn("C0:FF:EE:00:00:01", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), securedObject = "so-main-01").apply { advertise() }

        // The second store reads files written by the first. "l-2" has no name, and its cylinder
        // has no granted secured object.
        LockStore("token", "base", key, device, metrics).initialize().setLocks(JSONArray(
            """[{"id": "l-1", "cylinderId": "so-main-01", "name": "Main door"}, {"id": "l-2", "cylinderId": "so-gone"}]"""))
        val store = LockStore("token", "base", key, device, metrics).initialize()
        // A missing name reads as an empty string.
        assertEquals(listOf("Main door", ""), store.locks.map { it.name })
        // The BLE library posts delayed steps, so the main looper's clock must advance. With no
        // command id, the default command runs.
        val response = awaitAdvancingClock { store.findLock("so-main-01")!!.executeCommand() }
        assertEquals(0, response.responseCode)
        assertEquals(1, lock.opened)
        assertEquals("tokn", lock.commands.single().substringBefore(' '))
        // The lock is stored, but with no granted secured object its command is refused.
        assertTrue(runCatching { store.findLock("so-gone")!!.executeCommand() }.exceptionOrNull() is LockNotAssociatedException)
        assertNull(store.findLock("so-other"))
        // An AccessLock's CommandException tells the lock's answer.
        assertEquals("Time Not Set", CommandException(ResponseCode.TIME_NOT_SET.errorCode).message)
    }

    @Test
    fun aLockNotFoundLeavesItsClientFreeForTheNextConnection() {
        // With scanning off, connect can't find the device. The property is reset in finally
        // because it outlives the test.
        SdkProperty.DISABLE_BLE_SCANNING.setValue("true")
        try {
            val url = "btlespp://C0FFEE0000FF/" + BackendServer.BLUEID_SERVICE
            val client = BleClient(url).apply {
                setChannel(BtleSppChannel(app, Channel("btlespp", url)))
                setMetrics(metrics)
                setOnTouchManager(AbstractOnTouch.getInstance(app))
            }
            // The second attempt must fail the same way, which shows the first failure released
            // the client.
            repeat(2) { assertTrue(runCatching { client.connect() }.exceptionOrNull() is DeviceNotFoundException) }
        } finally {
            SdkProperty.DISABLE_BLE_SCANNING.setValue("false")
        }
    }

    @Test
    fun settingsKeptEncryptedWithRevocationsAndMetricsReportedByDevice() {
        val settings = SettingsStore("tag", "password", key)
        settings.put("DEVICE_ID", "md-1")
        settings.put("API_KEY", "k-1")
        // Bytes 1, 2, 3 are kept in base64 as "AQID": 000000 010000 001000 000011 gives A, Q, I,
        // D.
        RevocationStore(settings, metrics).onResponse(byteArrayOf(1, 2, 3), "REVOCATIONS")
        val again = SettingsStore("tag", "password", key)
        // A new SettingsStore reads from the file, waiting in case the write lands later.
        awaitTrue { again.getString("REVOCATIONS") == "AQID" }
        assertEquals("md-1", again.getString("DEVICE_ID"))
        // Exactly one file exists, and it does not contain the device id in plain text.
        assertFalse(folder.root.listFiles()!!.single().readText().contains("md-1"))

                val store = MetricsStore("url", "health").initialize()
        // The settings supply the device id and API key the report groups by. Date(7) becomes time
        // 7, and true selects the onTouch trigger.
        store.addMetric(again, Date(7), SecuredObject("so-1", null, listOf(), listOf()), Channel("btlespp", "btlespp://x"), Command("tokn"),
            store.triggerOf(true), 12, null, 0)
        // A fresh store reads the metrics back, grouped by device id, then by secured object id.
        val report = MetricsStore("url", "health").initialize().allMetrics.getJSONObject("byMD").getJSONObject("md-1")
        assertEquals("k-1", report.getString("apiKey"))
        val entry = report.getJSONObject("bySO").getJSONArray("so-1").getJSONObject(0)
        // A null error is written as an empty string. The entries are compared as strings, so the
        // key order must match too.
        assertEquals(JSONObject(mapOf("time" to 7, "cmd" to "tokn", "channel" to "btlespp", "trigger" to "onTouch",
            "exectime" to 12, "error" to "", "responseCode" to 0)).toString(), entry.toString())
    }
}
