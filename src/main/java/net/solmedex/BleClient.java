/*
 * Opens a byte-stream channel to one BLE device whose address and service UUID come from the
 * channel URL. openConnection looks the device up in DeviceCache or scans for it, connects through
 * a new GattClient, and wraps the client's receive pipe and write path as the connection's input
 * and output streams. The library callbacks drive the state field: connect reads it to decide
 * whether to retry, and the watchdog reads it to stop itself. setChannel and setMetrics must run
 * before openConnection, and setOnTouchManager before any connection without a cache entry.
 */
package net.solmedex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.DeviceNotFoundException;
import net.solmedex.sdk.conn.channels.BandwidthConfigurable;
import net.solmedex.sdk.conn.channels.ChannelClient;
import net.solmedex.sdk.conn.channels.ChannelConnection;
import net.solmedex.sdk.conn.channels.MetricsReporting;
import net.solmedex.sdk.conn.channels.OnTouchSupport;
import net.solmedex.sdk.internal.SdkProperty;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;
import net.solmedex.sdk.ontouch.OnTouchManager;

public class BleClient extends ChannelClient implements MetricsReporting, OnTouchSupport, BandwidthConfigurable,
        no.nordicsemi.android.ble.BleManagerCallbacks {

    private static final Logger log = LoggerFactory.createLogger(BleClient.class);

    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        RETRY,
        READY,
        DISCONNECTING,
        DISCONNECTED,
        ERROR,
    }

    private String address;
    private UUID serviceUuid;
    /**
     * Written by the library callbacks and read by connect, openConnection and the watchdog;
     * openConnection requires DISCONNECTED.
     */
    private ConnectionState state;
    private GattClient gattClient;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Passed to GattClient as its packet-by-packet flag.
     */
    private boolean huaweiMode;
    private Context context;
    private boolean highPriority;
    private AndroidSdkMetrics metrics;
    private BytePipe receiveQueue;
    private FlushingOutputStream outputStream;
    private PipeInputStream inputStream;
    /**
     * A cancelled Timer cannot schedule new tasks, so both timers are replaced with new instances
     * before they are rescheduled.
     */
    private Timer watchdogTimer;
    private Timer disconnectTimer;
    private OnTouchManager onTouchManager;

    public BleClient(String channelUrl) {
        Uri uri = Uri.parse(channelUrl);
        // The first path segment must be UUID text, otherwise UUID.fromString throws; the URL host
        // becomes the device address.
        String uuid = uri.getPathSegments().get(0);

        this.address = uri.getHost();
        this.serviceUuid = UUID.fromString(uuid);
        this.watchdogTimer = new Timer();
        this.disconnectTimer = new Timer();
        this.state = ConnectionState.DISCONNECTED;

        // Uppercasing lets any spelling of the manufacturer name match.
        if (Build.MANUFACTURER.toUpperCase(Locale.getDefault()).equals("HUAWEI")) {
            log.warn("enabling HUAWEI mode");
            this.huaweiMode = true;
        }
    }

    /**
     * Each attempt waits up to 5000 ms without auto-connect. A failure ends the loop with
     * ConnectException, unless onError set RETRY for GATT error 133 during the attempt; in that
     * case the connect is issued again. Interruption always ends the loop.
     */
    private void connect(BluetoothDevice bluetoothDevice) throws ConnectException {
        boolean retry;

        // tries again as long as a GATT error 133 has put the state into RETRY
        do {
            try {
                no.nordicsemi.android.ble.ConnectRequest connectRequest = gattClient.connect(bluetoothDevice).useAutoConnect(false).timeout(5000);

                if (!highPriority) {
                    // Only normal priority adds two library retries 200 ms apart; at high priority
                    // a failure reaches this loop after a single try.
                    connectRequest.retry(2, 200);
                }
                connectRequest.await();
                retry = false;

            } catch (Exception e) {
                log.warn("failed to connect, state=" + state, e);

                if (e instanceof InterruptedException) {
                    log.info("Connect attempt was interrupted!");
                    throw new ConnectException(e);
                }

                if (this.state != ConnectionState.RETRY) {
                    // The cache entry is dropped so the next openConnection scans for the device
                    // again.
                    DeviceCache.getInstance().remove(this.address);
                    throw new ConnectException("Connection could not be established with " + bluetoothDevice.getAddress(), e);
                }
                log.info("Retrying connection attempt to " + bluetoothDevice.getAddress());
                metrics.addMessage("Retrying connection attempt to " + bluetoothDevice.getAddress());
                retry = this.state == ConnectionState.RETRY;
            }
        } while (retry);
    }

    private void logDebug(String message) {
        if (gattClient != null && gattClient.isDebugLogging()) {
            log.warn(message);
        }
    }

    /**
     * Scanning happens only when the DISABLE_BLE_SCANNING property is off and the on-touch manager
     * is not ready; the manager must not be null.
     */
    public static boolean shouldScan(OnTouchManager onTouchManager) {
        boolean ready = onTouchManager.isReady();
        return !SdkProperty.DISABLE_BLE_SCANNING.getBoolean() && !ready;
    }

    /**
     * Synchronized because it is reached from the watchdog timer thread, from several library
     * callbacks and from the connection's close.
     */
    private synchronized void closeConnection() {
        watchdogTimer.cancel();

        if (gattClient.isConnected() && state != ConnectionState.DISCONNECTED && state != ConnectionState.DISCONNECTING) {
            state = ConnectionState.DISCONNECTING;
        }

        // While received bytes are still queued, disconnection is deferred. Every 50 ms the task
        // checks whether the reader has emptied the pipe or more than 1000 ms have passed. For
        // example, if the last bytes are read 120 ms after the call, the 150 ms tick closes the
        // pipe and enqueues the disconnect.
        if (receiveQueue.getCount() > 0) {
            long startTime = System.currentTimeMillis();

            disconnectTimer.cancel();
            disconnectTimer = new Timer();
            disconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (receiveQueue.getCount() == 0 || System.currentTimeMillis()-startTime > 1000) {
                        receiveQueue.close();
                        disconnectTimer.cancel();
                        gattClient.disconnect().timeout(5000).enqueue();
                    }
                }
            }, 50, 50);
        } else {
            disconnectTimer.cancel();
            receiveQueue.close();
            gattClient.disconnect().timeout(5000).enqueue();
        }

        // Reported at once, even when the disconnect itself is still deferred.
        metrics.connectionClosed();
    }

    private void startWatchdog() {
        watchdogTimer.cancel();
        watchdogTimer = new Timer();
        // Resetting the time starts the 20 s window at readiness rather than at an older value.
        gattClient.setLastReceivedTime(System.currentTimeMillis());

        watchdogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // NotificationCallback refreshes lastReceivedTime on each notification. More than
                // 20000 ms of silence, checked every 250 ms, closes the connection.
                if (System.currentTimeMillis() - gattClient.getLastReceivedTime() > 20000) {
                    log.debug("Failed to receive data within time! Please make sure the device is still within reach.");
                    metrics.addMessage("Failed to receive data within time! Please make sure the device is still within reach.");
                    closeConnection();
                }
                if (state == ConnectionState.DISCONNECTED) {
                    watchdogTimer.cancel();
                }
            }
        }, 250, 250);
    }

    /**
     * Ignored: the connect, scan and disconnect timeouts are fixed in this class.
     */
    @Override
    public void setTimeout(long timeout) {}

    @Override
    public void setChannel(Channel channel) {
        // Only BtleSppChannel supplies the Context needed for the BluetoothManager and the
        // GattClient.
        if (!(channel instanceof BtleSppChannel)) {
            throw new RuntimeException("wrong channel for ble client, expecting btlespp channel");
        }
        this.context = ((BtleSppChannel) channel).getContext();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            throw new RuntimeException("BluetoothManager is null, this should not happen");
        }
        this.bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public void setMetrics(AndroidSdkMetrics metrics) {
        this.metrics = metrics;
        // Execution timing starts here and ends when the connection is closed, via
        // finishedExecution.
        metrics.startExecution();
    }

    @Override
    public void setOnTouchManager(OnTouchManager onTouchManager) {
        this.onTouchManager = onTouchManager;
    }

    @Override
    public void setHighPriority(boolean useHighBandwidth) {
        highPriority = useHighBandwidth;
    }

    @Override
    protected ChannelConnection openConnection() throws ConnectException, DeviceNotFoundException {

        if (state != ConnectionState.DISCONNECTED) {
            throw new ConnectException("Connection cannot be established before closing prior connection!");
        }

        // Each connection gets a fresh pipe and GattClient, so data and characteristics from an
        // earlier connection are not reused.
        receiveQueue = new BytePipe();
        gattClient = new GattClient(context, serviceUuid, receiveQueue, huaweiMode);
        logDebug("opening connection to " + address);
        state = ConnectionState.CONNECTING;
        gattClient.setGattCallbacks(this);

        CacheEntries.CachedDevice cachedDevice = DeviceCache.getInstance().get(address);
        metrics.setConnectedByCache(cachedDevice != null);
        if (cachedDevice == null && shouldScan(onTouchManager)) {
            logDebug("No entry found in cache, actively scanning for device");
            DeviceScanner scanner = DeviceCache.createScanner(bluetoothAdapter, metrics);
            // Scans for at most 5000 ms; the result may still be null.
            cachedDevice = scanner.scan(address, 5000);
            metrics.setScanDuration(scanner.getDuration());
        }
        if (cachedDevice == null) {
            // State returns to DISCONNECTED so a later openConnection passes the guard above.
            state = ConnectionState.DISCONNECTED;
            throw new DeviceNotFoundException("No matching device found!");
        }

        metrics.deviceFound();
        connect(cachedDevice.getDevice());
        inputStream = new PipeInputStream(receiveQueue);
        outputStream = new FlushingOutputStream(gattClient);

        return new ChannelConnection() {
            @Override
            public String getAddress() {
                return address;
            }

            @Override
            public OutputStream getOutputStream() {
                return outputStream;
            }

            @Override
            public InputStream getInputStream() {
                return inputStream;
            }

            @Override
            public void close() {
                // Closing the returned connection stops the execution timing and starts the
                // possibly deferred disconnect.
                metrics.finishedExecution();
                closeConnection();
            }
        };
    }

    @Override
    public void onBonded(BluetoothDevice device) {}

    @Override
    public void onBondingFailed(BluetoothDevice device) {}

    @Override
    public void onBondingRequired(BluetoothDevice bluetoothDevice) {}

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        metrics.gattConnected();
        state = BleClient.ConnectionState.CONNECTED;
        logDebug("Connected to device " + bluetoothDevice.getAddress());
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
        metrics.startConnectionAttempt();
        state = BleClient.ConnectionState.CONNECTING;
        logDebug("Starting connection attempt to device " + bluetoothDevice.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        state = BleClient.ConnectionState.DISCONNECTED;
        logDebug("Disconnected from device " + bluetoothDevice.getAddress());
        closeConnection();
        // The GattClient is closed after the disconnect, so the next openConnection has to create
        // a new one.
        gattClient.close();
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice bluetoothDevice) {
        state = BleClient.ConnectionState.DISCONNECTING;
        logDebug("Disconnecting device " + bluetoothDevice.getAddress());
        closeConnection();
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice bluetoothDevice) {
        log.error("Unsupported device, disconnecting!");
        closeConnection();
    }

    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        state = BleClient.ConnectionState.READY;
        metrics.connectionEstablished();
        // The data watchdog runs only from readiness on.
        startWatchdog();
        logDebug("Device " + bluetoothDevice.getAddress() + " is connected and ready!");
    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String message, int errorCode) {

        // Error 133 while connecting only flags RETRY for the connect loop; the exception from the
        // failed request then triggers another attempt.
        if (errorCode == 133 && state == ConnectionState.CONNECTING) {
            state = ConnectionState.RETRY;
            log.info("Gatt error 133 detected, retry immediately");
            metrics.addMessage("Gatt error 133 detected, retry immediately");
        } else {
            log.debug("Internal BLE error occurred in state " + state.toString() + " with error code :" + errorCode + " - message: " + message);
            // Any other error ends the connection, closes the GattClient and drops the cache
            // entry, so the device is scanned for again.
            state = BleClient.ConnectionState.ERROR;
            metrics.addMessage("Internal BLE error occurred in state " + state.toString() + " with error code :" + errorCode + " - message: " + message);
            closeConnection();
            gattClient.close();
            log.info("Remove cache entry for " + bluetoothDevice.getAddress());
            DeviceCache.getInstance().remove(address);
        }
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice bluetoothDevice) {
        state = BleClient.ConnectionState.DISCONNECTED;
        log.error("Link loss occurred on device " + bluetoothDevice.getAddress());
        closeConnection();
        gattClient.close();
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice bluetoothDevice, boolean optionalServicesFound) {
        metrics.servicesDiscovered();
        logDebug("Discovered services on device " + bluetoothDevice.getAddress());
    }
}
