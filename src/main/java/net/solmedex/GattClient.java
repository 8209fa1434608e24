/*
 * Drives one BLE connection through the Nordic BleManager. GattCallback fills in the service and
 * its two characteristics, and NotificationCallback writes received bytes into the receiver pipe
 * and stamps lastReceivedTime. send writes outgoing bytes to the write characteristic in packets.
 * BleClient creates one instance per connection and reads lastReceivedTime for its watchdog. The
 * library's log output and logInfo messages reach the logger only while BLE debug logging is on.
 */
package net.solmedex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

import net.solmedex.sdk.api.SdkInfo;
import net.solmedex.sdk.internal.SdkProperty;

public class GattClient extends no.nordicsemi.android.ble.BleManager<no.nordicsemi.android.ble.BleManagerCallbacks> {

    static final Logger log = LoggerFactory.createLogger(GattClient.class);

    /**
     * Created with this client, so discovery results are written to this instance's fields.
     */
    private final no.nordicsemi.android.ble.BleManager<no.nordicsemi.android.ble.BleManagerCallbacks>.BleManagerGattCallback gattCallback = new GattCallback(this);
    private final boolean packetByPacket;

    /**
     * Written on each notification and when the watchdog starts; read by the watchdog.
     */
    long lastReceivedTime;
    BytePipe receiver;
    UUID serviceUuid;
    BluetoothGattService service;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic txCharacteristic;
    UUID notifyUuid;
    UUID writeUuid;

    GattClient(Context context, UUID serviceUuid, BytePipe receiver, boolean packetByPacket) {
        super(context);
        this.serviceUuid = serviceUuid;
        this.receiver = receiver;
        this.packetByPacket = packetByPacket;

        // the characteristic UUIDs are derived from the service UUID
        String str = serviceUuid.toString();
        // The notify and write UUIDs replace the first occurrence of one fixed segment in the
        // service UUID with two other fixed segments. A service UUID without that segment leaves
        // both equal to it.
        this.notifyUuid = UUID.fromString(str.replaceFirst("00005301", "00005303"));
        this.writeUuid = UUID.fromString(str.replaceFirst("00005301", "00005302"));
    }

    /**
     * Goes through log(int, String), so nothing is printed unless isDebugLogging is true.
     */
    void logInfo(String message) {
        log(Log.DEBUG, message);
    }

    void setLastReceivedTime(long lastReceivedTime) {
        this.lastReceivedTime = lastReceivedTime;
    }

    /**
     * Needs txCharacteristic from discovery, so it is meant for a ready connection; the request is
     * queued, and the method returns before the data is sent.
     */
    void send(byte[] data) {
        no.nordicsemi.android.ble.WriteRequest writeRequest = writeCharacteristic(txCharacteristic, data)
                .done(new no.nordicsemi.android.ble.callback.SuccessCallback() {
                    @Override
                    public void onRequestCompleted(BluetoothDevice device) {
                        logInfo("request completed!");
                    }
                }).fail(new no.nordicsemi.android.ble.callback.FailCallback() {
                    @Override
                    public void onRequestFailed(BluetoothDevice device, int status) {
                        logInfo("request failed! status = " + status);
                    }
                }).with(new no.nordicsemi.android.ble.callback.DataSentCallback() {
                        @Override
                        public void onDataSent(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data) {
                            logInfo("sent data!");
                    }
                });

        // In packet-by-packet mode each packet-sent callback sleeps 30 ms, so a payload split into
        // four packets spends about 120 ms in those pauses.
        if (packetByPacket) {
            writeRequest.split(new no.nordicsemi.android.ble.callback.WriteProgressCallback() {
                @Override
                public void onPacketSent(BluetoothDevice device, byte[] data, int index) {
                    log.warn("packet sent, data.length = " + data.length + ", index = " + index);
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) {}
                }
            });
        } else {
            writeRequest.split();
        }

        writeRequest.enqueue();
    }

    boolean isDebugLogging() {
        // Either the SdkInfo flag or the DEBUG_BLE property turns it on.
        return SdkInfo.DEBUG_LOG_BLE || SdkProperty.DEBUG_BLE.getBoolean();
    }

    long getLastReceivedTime() {
        return lastReceivedTime;
    }

    /** The library's protected callback type, which GattCallback in this package extends. */
    abstract class GattCallbackBase extends no.nordicsemi.android.ble.BleManager<no.nordicsemi.android.ble.BleManagerCallbacks>.BleManagerGattCallback {}

    // Overridden here so that GattCallback, in this package, may call them.
    @Override
    protected no.nordicsemi.android.ble.ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic characteristic) {
        return super.setNotificationCallback(characteristic);
    }

    @Override
    protected no.nordicsemi.android.ble.WriteRequest enableNotifications(BluetoothGattCharacteristic characteristic) {
        return super.enableNotifications(characteristic);
    }

    @Override
    protected no.nordicsemi.android.ble.BleManager<no.nordicsemi.android.ble.BleManagerCallbacks>.BleManagerGattCallback getGattCallback() {
        // The library gets the single callback instance created with this client.
        return gattCallback;
    }

    @Override
    public void log(int priority, int messageId, Object... args) {
        // Library messages given as string resources are formatted with their arguments, then
        // filtered like plain messages.
        log(priority, getContext().getResources().getString(messageId, args));
    }

    @Override
    public void log(int priority, String message) {
        if (isDebugLogging()) {
            // All debug output is logged at warn level, whatever priority is passed in.
            log.warn("from Nordic: " + message);
        }
    }
}
