/*
 * Runs one low-latency BLE scan filtered to a single address and blocks until a match, a scan
 * failure or the timeout. It then stops the scan and records how long it took. A match is cached
 * in the DeviceCache under the address as passed. The scanner's callbacks hand their result to the
 * waiting thread through an AtomicReference and a CountDownLatch.
 */
package net.solmedex;

import android.bluetooth.BluetoothAdapter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Scans actively for one lock by its address; a found device goes into the DeviceCache.
 */
public class DeviceScanner {

    private static final Logger log = LoggerFactory.createLogger(DeviceScanner.class);

    private final BluetoothAdapter adapter;
    private final AndroidSdkMetrics metrics;
    private final DeviceCache cache;
    /**
     * The length of the latest scan in ms, written in scan's finally block.
     */
    private long duration;

    DeviceScanner(BluetoothAdapter adapter, AndroidSdkMetrics metrics, DeviceCache cache) {
        this.adapter = adapter;
        this.metrics = metrics;
        this.cache = cache;
    }

    /**
     * The device, or null when it was not seen within timeoutMs; the address may come without
     * colons, as a channel URL's host has it.
     */
    public CacheEntries.CachedDevice scan(String address, long timeoutMs) {
        // "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF", with a colon after each pair but the last.
        // An address that has any colon is kept as it is.
        String colons = address.contains(":") ? address : address.replaceAll("(..)(?!$)", "$1:");
        long start = System.currentTimeMillis();
        AtomicReference<CacheEntries.CachedDevice> found = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (colons.equalsIgnoreCase(result.getDevice().getAddress())) {
                    // compareAndSet keeps only the first match, so later results, such as a batch,
                    // don't replace its time.
                    found.compareAndSet(null, new CacheEntries.CachedDevice(result.getDevice(), System.currentTimeMillis()));
                    latch.countDown();
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) onScanResult(0, result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                metrics.addMessage("scan failed: " + errorCode);
                // A failed scan also releases the latch, so scan returns at once with null instead
                // of waiting out the timeout.
                latch.countDown();
            }
        };
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // The filter gets the uppercase form of the address, while the callback compares without
        // regard to case.
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(colons.toUpperCase(java.util.Locale.ROOT)).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            scanner.startScan(filters, settings, callback);
            // The result of await is ignored; on a timeout, found is just still null.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is set again for the caller, and the scan is still stopped in
            // finally.
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            log.warn("scan for " + address + " failed", e);
        } finally {
            try {
                // Errors from stopping are ignored so that the duration is still recorded.
                scanner.stopScan(callback);
            } catch (RuntimeException ignored) {}
            duration = System.currentTimeMillis() - start;
        }
        // The cache key is the address as passed, so "AABBCCDDEEFF" and "AA:BB:CC:DD:EE:FF" are
        // two different entries.
        if (found.get() != null) cache.put(address, found.get());
        return found.get();
    }

    public long getDuration() {
        return duration;
    }
}
