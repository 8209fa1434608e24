/*
 * Hooks into a GattClient's connection life cycle. On service discovery it finds the service
 * matching the client's serviceUuid, derives the notify and write characteristics from it, and
 * stores all three on the client. initialize then registers a NotificationCallback on the notify
 * characteristic and enables notifications. On disconnect the stored references are cleared.
 */
package net.solmedex;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

import net.solmedex.sdk.util.UuidUtils;

class GattCallback extends GattClient.GattCallbackBase {

    final GattClient client;

    GattCallback(GattClient client) {
        // GattCallbackBase is an inner class of GattClient, so this instance must be bound to the
        // client through this qualified super call.
        client.super();
        this.client = client;
    }

    @Override
    protected void initialize() {
        client.logInfo("initialize notification callback");
        // Uses the notifyCharacteristic stored by isRequiredServiceSupported; incoming data goes
        // to NotificationCallback.
        client.setNotificationCallback(client.notifyCharacteristic).with(new NotificationCallback(this));

        client.logInfo("enable notifications");
        client.enableNotifications(client.notifyCharacteristic).enqueue();
    }

    @Override
    public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        // Cleared first so a service from an earlier discovery does not make the device count as
        // supported.
        client.service = null;

        List<BluetoothGattService> services = gatt.getServices();
        if ((services == null || services.size() == 0) && client.isDebugLogging()) {
            GattClient.log.error("no services found!");
        }

        if (services != null) {
            for (BluetoothGattService service : services) {
                if (client.isDebugLogging()) {
                    client.logInfo("found service " + service.getUuid());
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    if (characteristics != null) {
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            client.logInfo("    -> characteristic " + characteristic.getUuid());
                        }
                    }
                }

                if (UuidUtils.matches(client.serviceUuid, service.getUuid())) {
                    UUID notifyUuid = UuidUtils.derive(service.getUuid(), client.notifyUuid);
                    BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(notifyUuid);

                    UUID writeUuid = UuidUtils.derive(service.getUuid(), client.writeUuid);
                    BluetoothGattCharacteristic txCharacteristic = service.getCharacteristic(writeUuid);

                    // A service counts only when both characteristics exist; if several services
                    // match, the last such one is kept.
                    if (notifyCharacteristic != null && txCharacteristic != null) {
                        client.notifyCharacteristic = notifyCharacteristic;
                        client.txCharacteristic = txCharacteristic;
                        client.service = service;
                    }
                }
            }
        }

        boolean supported = client.service != null;
        client.logInfo("is device supported? " + supported);
        return supported;
    }

    @Override
    protected void onDeviceDisconnected() {
        // Cleared so that the next connection's discovery decides anew which service and
        // characteristics are used.
        client.notifyCharacteristic = null;
        client.txCharacteristic = null;
        client.service = null;

        client.logInfo("device disconnected");
    }
}
