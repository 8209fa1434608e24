/*
 * Copies each notification's bytes into the client's receive pipe and refreshes the time the
 * watchdog checks.
 */
package net.solmedex;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

class NotificationCallback implements no.nordicsemi.android.ble.callback.DataReceivedCallback
{

    final GattCallback callback;

    NotificationCallback(GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDataReceived(BluetoothDevice device, no.nordicsemi.android.ble.data.Data data)
    {
        callback.client.logInfo("received data: " + Arrays.toString(data.getValue()));

        if (data.getValue() != null) {
            try {
                callback.client.receiver.write(data.getValue());
                // The time is updated only after a successful write, so null or interrupted data
                // does not delay the watchdog.
                callback.client.lastReceivedTime = System.currentTimeMillis();
            } catch (InterruptedException ignored) {}
        }
    }
}
