/*
 * Exercises the lock SDK's BlueIDAccess under Robolectric against BackendServer and LockStandIn.
 * It covers creating access from an invitation, opening locks directly, through OnTouch over BLE
 * advertisements and through NFC card emulation, fetching tokens, and reading old SQLite storage.
 * setUp registers SoftwareKeyStore, allows HTTP, grants location and Bluetooth-connect permissions
 * and clears Callback's counters; lock() adds Bluetooth and the scan permission. tearDown waits
 * for OnTouch commands still running, destroys access, forgets the SDK's statics and stops the
 * server, in that order. Callback is handed to OnTouch as a class, not an instance, so the test
 * reads what it reports from companion fields.
 */
package net.solmedex

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.location.LocationManager
import com.dalronor.testing.awaitAdvancingClock
import com.dalronor.testing.awaitTrue
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import net.solmedex.sdk.api.BlueIDAccess
import net.solmedex.sdk.api.Channel
import net.solmedex.sdk.api.Command
import net.solmedex.sdk.api.CommandExecutionResponse
import net.solmedex.sdk.api.DiscoveredDevice
import net.solmedex.sdk.api.SdkForAndroid
import net.solmedex.sdk.api.access.AccessLock
import net.solmedex.sdk.api.access.AccessOnTouchCallback
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException
import net.solmedex.sdk.api.ontouch.OnTouchRequirements
import net.solmedex.sdk.internal.SdkProperty
import net.solmedex.sdk.metrics.AndroidSdkMetrics
import net.solmedex.sdk.ontouch.OnTouchHceService
import com.dalronor.testing.forgetLockSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import stubs.lock.LockStandIn

/** The lock SDK's access facade, OnTouch over BLE and NFC, its tokens and the old ACaaS storage, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = BackendServer(0).start()
    private lateinit var access: BlueIDAccess

    /** Opens with the default command; what OnTouch reports. */
    class Callback : AccessOnTouchCallback {
        override fun getLegacyForegroundNotification(context: Context) = null
        /**
         * Returning null leaves the choice of command to the SDK, the default the class comment
         * names.
         */
        override fun selectCommandForLock(context: Context, lock: AccessLock, channel: Channel): String? = null
        override fun devicesDiscovered(context: Context, devices: List<DiscoveredDevice>) {}
        /**
         * started counts command starts; tearDown waits until results has caught up with it.
         */
        override fun commandExecutionStarted(context: Context, lock: AccessLock, channel: Channel, command: Command) { started++ }
        override fun commandExecutionResult(context: Context, lock: AccessLock, channel: Channel, command: Command,
                                            response: CommandExecutionResponse?, exception: Exception?) {
            // Each entry is the lock name, channel id and response code, or the exception when
            // there is no response, for example "BlueID-Main btlespp 0".
            results += "${lock.name} ${channel.id} ${response?.responseCode ?: exception}"
        }
        companion object {
            /**
             * Shared by every Callback instance and the test, and cleared in setUp.
             */
            val results = mutableListOf<String>()
            @Volatile var started = 0
        }
    }

    @Before
    fun setUp() {
        SoftwareKeyStore.register()
        SdkProperty.ALLOW_HTTP.setValue("true")
        access = SdkForAndroid.getAccessInstance(app)
        // BLUETOOTH_SCAN is not granted here: onTouchRequirementsNameWhatIsMissing relies on it
        // missing, and lock() grants it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        // With location enabled here and the BLE feature set on the next line, neither appears
        // among OnTouch's missing requirements; Bluetooth stays off until lock().
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        Callback.results.clear()
        Callback.started = 0
    }

    @After
    fun tearDown() {
        // An OnTouch command still running (the one a batch queued before its stop too) would
        // write to the SDK's stores after the next test's device took them.
        awaitAdvancingClock { delay(300); withTimeoutOrNull(20_000) { while (Callback.results.size < Callback.started) delay(50) } }
        // access is destroyed before the server stops, so the destroy can still reach it and
        // remove the device there, as the first test checks.
        access.destroy()
        forgetLockSdk()
        server.stop()
    }

    /**
     * Registers this device with the invitation code at the server's trustcenter path and returns
     * the mobile device once that is done.
     */
    private fun createAccess() = access.initialize().withInvitationCode("anna-access-invitation").onBackend(server.baseUrl() + "trustcenter").now()

    private fun lock(): LockStandIn {
        // Bluetooth is enabled and scanning granted only here, so tests without a lock keep those
        // OnTouch requirements missing.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        // The cache key is the address without colons; removing it makes the lock be found afresh.
        DeviceCache.getInstance().remove("C0FFEE000001")
        return LockStandIn("C0:FF:EE:00:00:01", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), name = "BlueID-Main", securedObject = "so-main-01")
    }

    @Test
    fun accessCreatedItsLockOpenedSynchronisedAndDestroyed() {
        val mobile = createAccess()
        // Each registered device id on the server is paired with the access mobile's name, and the
        // test expects exactly one pair: this device under the invited user's name.
        assertEquals(listOf(mobile.id to "Anna Berger"), server.blueIdDevices().keys.map { it to access.mobile.name })
        // Both secured objects granted by the invitation, in the SDK's order.
        assertEquals(listOf("so-main-01" to "BlueID-Main", "so-room-2" to "BlueID-Room2"), access.locks.map { it.id to it.name })
        val lock = lock().apply { advertise() }
        // executeCommand runs off the main thread while the looper clock advances, because the BLE
        // steps are posted with delays; 0 comes with the lock recording one opening.
        assertEquals(0, awaitAdvancingClock { access.getLockBySecuredObjectId("so-main-01").executeCommand() }.responseCode)
        assertEquals(1, lock.opened)

        val before = access.lastSynchronizationDate
        // The sleep keeps the new synchronisation time strictly after the old one on a millisecond
        // clock.
        Thread.sleep(5)
        access.synchronize()
        assertTrue(access.lastSynchronizationDate.after(before))
        // The server's last health report, read by mobile id and then by secured object; its first
        // entry carries the trigger "manual".
        val health = server.received("health").last().getAsJsonObject("byMD").getAsJsonObject(mobile.id)
        assertEquals("manual", health.getAsJsonObject("bySO").getAsJsonArray("so-main-01")[0].asJsonObject.get("trigger").asString)

        access.destroy()
        assertFalse(access.isInitialized)
        assertTrue(server.blueIdDevices().isEmpty())
    }

    @Test
    fun syncAndIdentityTokensFetchedAndRefreshedAndAWrongSecretRefused() {
        createAccess()
        // The cast reaches the implementation's settings, so TokenManager can be built directly,
        // outside the facade.
        val settings = (SdkForAndroid.getInstance(app) as net.solmedex.sdk.api.BlueIDMobileDeviceImpl).settings
        val tokens = TokenManager(settings, SdkContext(), AndroidSdkMetrics())
        val sync = tokens.fetchSyncToken()
        val first = sync.accessToken
        // The refresh must give a new access token that is still valid.
        sync.refresh()
        assertTrue(sync.isValid)
        assertNotEquals(first, sync.accessToken)
        assertTrue(tokens.exchangeAcaasToken().isValid)
        // With a wrong client secret the next fetch fails with a RemoteHttpException carrying code
        // 401.
        settings.put("CLIENT_SECRET", "wrong")
        assertEquals(401, (runCatching { tokens.fetchSyncToken() }.exceptionOrNull() as RemoteHttpException).code)
    }

    @Test
    fun onTouchOpensTheLockNearbyHandsFree() {
        createAccess()
        val lock = lock()
        // This start succeeds because access was created and lock() enabled Bluetooth and granted
        // scanning.
        access.onTouch().start(Callback::class.java)
        assertTrue(access.onTouch().isStarted)
        try {
            // Advertising each second: a lock opened just before (over NFC) is left alone for a while.
            repeat(15) { if (Callback.results.isEmpty()) lock.advertise().also { awaitAdvancingClock { delay(1000) } } }
            assertEquals(listOf("BlueID-Main btlespp 0"), Callback.results)
            assertEquals(1, lock.opened)
            // In the foreground the lock just opened is left alone for the foreground's 5 s only.
            repeat(12) { if (Callback.results.size < 2) lock.advertise().also { awaitAdvancingClock { delay(1000) } } }
            // A second opening shows the hold-off ended within the twelve further seconds.
            assertEquals(2, lock.opened)
        } finally {
            // Stopped in finally, so a failing assertion does not leave OnTouch running into the
            // next test.
            access.onTouch().stop()
        }
    }

    @Test
    fun onTouchOpensTheNearerOfTwoLocksHeardTogether() {
        createAccess()
        val main = lock()
        DeviceCache.getInstance().remove("C0FFEE000003")
        // The room lock gets rssi -50 while the main lock keeps LockStandIn's default; the room
        // lock is expected to open first, so that default must be the weaker signal.
        val room = LockStandIn("C0:FF:EE:00:00:03", "AA==", UUID.fromString(BackendServer.BLUEID_SERVICE), rssi = -50, name = "BlueID-Room2", securedObject = "so-room-2")
        access.onTouch().start(Callback::class.java)
        try {
            // Both locks advertise within the same second, so OnTouch weighs them together.
            repeat(15) { if (Callback.results.isEmpty()) { main.advertise(); room.advertise(); awaitAdvancingClock { delay(1000) } } }
            assertEquals("BlueID-Room2 btlespp 0", Callback.results.first())
        } finally {
            access.onTouch().stop()
        }
    }

    @Test
    fun onTouchRequirementsNameWhatIsMissing() {
        // Without createAccess and lock(), start throws before OnTouch starts.
        val missing = runCatching { access.onTouch().start(Callback::class.java) }.exceptionOrNull() as MissingOnTouchRequirementException
        // Exactly these three are missing: Bluetooth off, no scan permission and the SDK not
        // initialised; setUp already met the location and BLE ones.
        assertEquals(setOf(OnTouchRequirements.BLUETOOTH_DISABLED, OnTouchRequirements.BLUETOOTH_SCAN, OnTouchRequirements.BLUEID_NOT_INITIALIZED),
            missing.missingRequirements)
        assertFalse(access.onTouch().isStarted)
    }

    @Test
    fun nfcReaderOpensTheLockThroughTheCardEmulationAndAnUngrantedLockIsRefused() {
        createAccess()
        val lock = lock()
        access.onTouch().start(Callback::class.java)
        try {
            // The HCE service is built by Robolectric, and the lock hands its APDUs straight to
            // processCommandApdu.
            val phone = Robolectric.setupService(OnTouchHceService::class.java)
            // The test expects 9000 for so-main-01 and, below, 6200 for so-lab-02, which is not
            // among the invitation's secured objects.
            assertEquals("9000", lock.tapNfc({ phone.processCommandApdu(it, null) }, "so-main-01"))
            awaitTrue { Callback.results.isNotEmpty() }
            assertEquals(listOf("BlueID-Main nfcpki 0"), Callback.results)
            assertEquals(1, lock.opened)
            assertEquals("6200", lock.tapNfc({ phone.processCommandApdu(it, null) }, "so-lab-02"))
            // Only one command reached the lock, with the first word "tokn", so the refused tap
            // sent none.
            assertEquals(listOf("tokn"), lock.commands.map { it.substringBefore(' ') })
        } finally {
            access.onTouch().stop()
        }
    }

    @Test
    fun oldAcaasStorageMigrated() {
        val device = SdkForAndroid.getInstance(app)
        // Initialised with an API key, so the device and its id exist before the old databases are
        // written.
        device.initialize().withApiKey("anna-blueid-api-key").onTrustCenter(server.baseUrl() + "trustcenter").now()
        // Writes a SQLite file with one key/value table under the app's database path, creating
        // the folder first.
        fun old(name: String, vararg entries: Pair<String, String>) = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name).apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE entry (entry_key TEXT, entry_value TEXT)")
            entries.forEach { (key, value) -> db.insert("entry", null, ContentValues().apply { put("entry_key", key); put("entry_value", value) }) }
        }
        // The config database names the tenant, and the tenant database's file name carries that
        // same id.
        old("BlueIDStorage-config.db", "tenantId" to "t-1")
        old("BlueIDStorage-tenant-t-1.db", "myDevice" to """{"name": "Anna's phone", "externalId": "old"}""",
            "myLocks" to """{"locks": [{"id": "l-1", "cylinderId": "so-main-01", "name": "Main door"}]}""")

        // A new access instance, made after the old files exist, which picks them up.
        access = SdkForAndroid.getAccessInstance(app)
        // The mobile keeps the current device id but takes its name from the old myDevice entry.
        assertEquals(device.deviceId to "Anna's phone", access.mobile.id to access.mobile.name)
        assertEquals(listOf("Main door"), access.locks.map { it.name })
        assertEquals("https://ac-api.ac-prod.example", access.instanceInformation["acUrl"])
    }
}
