package net.solmedex;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

class NotificationCallback implements dc.c_2
{

    final GattCallback callback;

    NotificationCallback(GattCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDataReceived(BluetoothDevice device, ec.a_2 data)
    {
        callback.client.logInfo("received data: " + Arrays.toString(data.c()));

        // Null payloads are skipped; each stored payload refreshes lastReceivedTime, which the
        // watchdog reads.
        if (data.c() != null) {
            try {
                // An interrupt drops this payload and leaves the receive time unchanged.
                callback.client.receiver.write(data.c());
                callback.client.lastReceivedTime = System.currentTimeMillis();
            } catch (InterruptedException ignored) {}
        }
    }
}
