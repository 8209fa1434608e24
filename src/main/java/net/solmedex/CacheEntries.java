package net.solmedex;

import android.bluetooth.BluetoothDevice;

/** Entries of the DeviceCache. */
public final class CacheEntries {

    private CacheEntries() {}

    /** A lock device seen by a scan, and when. */
    public static class CachedDevice {

        private final BluetoothDevice device;
        private final long foundAt;

        public CachedDevice(BluetoothDevice device, long foundAt) {
            this.device = device;
            this.foundAt = foundAt;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public long getFoundAt() {
            return foundAt;
        }
    }
}
