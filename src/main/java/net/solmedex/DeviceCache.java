/*
 * Holds one process-wide map from a lock's address to its last scan sighting, with every access
 * synchronized. Old entries are dropped lazily, when get reads them. Scanners from createScanner
 * write into this same instance.
 */
package net.solmedex;

import android.bluetooth.BluetoothAdapter;

import java.util.HashMap;
import java.util.Map;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

/**
 * Lock devices found lately, by address; an entry older than MAX_AGE_MS counts as gone.
 */
public class DeviceCache {

    /**
     * The comparison in get is strict. An entry found at t is still returned at t + 60,000 ms and
     * dropped at t + 60,001.
     */
    static final long MAX_AGE_MS = 60_000;

    private static final DeviceCache instance = new DeviceCache();

    private final Map<String, CacheEntries.CachedDevice> devices = new HashMap<>();

    public static DeviceCache getInstance() {
        return instance;
    }

    public static DeviceScanner createScanner(BluetoothAdapter adapter, AndroidSdkMetrics metrics) {
        return new DeviceScanner(adapter, metrics, instance);
    }

    public synchronized CacheEntries.CachedDevice get(String address) {
        CacheEntries.CachedDevice entry = devices.get(address);
        // An expired entry is removed here as it is read, so the map only shrinks on reads, remove
        // or clear.
        if (entry != null && System.currentTimeMillis() - entry.getFoundAt() > MAX_AGE_MS) {
            devices.remove(address);
            return null;
        }
        return entry;
    }

    public synchronized void put(String address, CacheEntries.CachedDevice device) {
        devices.put(address, device);
    }

    public synchronized void remove(String address) {
        devices.remove(address);
    }

    public synchronized void clear() {
        devices.clear();
    }
}
