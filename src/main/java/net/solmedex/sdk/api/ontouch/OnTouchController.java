/*
 * Extends the configuration with OnTouch's run state and persists both in SharedPreferences under
 * fixed string keys. The copy constructor takes every configuration field, and when given another
 * controller it also takes the callback class, scan flag and stored mode. fromPreferences rebuilds
 * an instance from what saveTo wrote. Only the channel, the three enable flags, the scan flag, the
 * stored mode and the callback class are persisted, so the delays and RSSI thresholds return to
 * their defaults on load.
 */
package net.solmedex.sdk.api.ontouch;

import android.content.SharedPreferences;

import net.solmedex.sdk.internal.SdkMarker;
import net.solmedex.sdk.ontouch.OnTouchManager;
import net.solmedex.sdk.ontouch.TokenOnTouchCallback;

/**
 * The configuration OnTouch runs with, and its state: the callback class, whether the scan is
 * active and the mode to return to when Bluetooth comes back. Kept in SharedPreferences, so
 * OnTouch starts again with it when Android wakes the app.
 */
public class OnTouchController extends OnTouchConfiguration {

    /**
     * Saved by its class name and loaded back with Class.forName; null when that name no longer
     * loads.
     */
    private Class<? extends SdkMarker> callbackClass;
    private boolean bleScanActive;
    private OnTouchManager.OperationMode storedOperationMode = OnTouchManager.OperationMode.IDLE;

    public OnTouchController(OnTouchConfiguration configuration) {
        channel = configuration.channel;
        onTouchExecution = configuration.onTouchExecution;
        scanForBlueIDDevices = configuration.scanForBlueIDDevices;
        scanForBlueIDonTouchDevices = configuration.scanForBlueIDonTouchDevices;
        delayAfterSuccess = configuration.delayAfterSuccess;
        delayAfterSuccessBackground = configuration.delayAfterSuccessBackground;
        delayAfterFailure = configuration.delayAfterFailure;
        deviceReportDelay = configuration.deviceReportDelay;
        rssiThresholdForeground = configuration.rssiThresholdForeground;
        rssiThresholdBackground = configuration.rssiThresholdBackground;
        // Only controllers carry run state, so a plain configuration leaves the callback class
        // null, the scan inactive and the mode IDLE.
        if (configuration instanceof OnTouchController) {
            OnTouchController controller = (OnTouchController) configuration;
            callbackClass = controller.callbackClass;
            bleScanActive = controller.bleScanActive;
            storedOperationMode = controller.storedOperationMode;
        }
    }

    /** What saveTo kept; without a saved callback class, TokenOnTouchCallback's. */
    @SuppressWarnings("unchecked")
    public static OnTouchController fromPreferences(SharedPreferences preferences) {
        // Starts from defaults, so values that are not saved come back as OnTouchConfiguration's
        // initial ones, for example 5000 ms after success and -80 dBm in the foreground.
        OnTouchController controller = new OnTouchController(new OnTouchConfiguration());
        // A stored name must match a constant of OnTouchChannel, or valueOf throws
        // IllegalArgumentException to the caller.
        controller.channel = OnTouchChannel.valueOf(preferences.getString("channel", OnTouchChannel.UNDECIDED.name()));
        // With nothing saved, execution defaults to true, unlike the builder's false.
        controller.onTouchExecution = preferences.getBoolean("execution", true);
        controller.scanForBlueIDDevices = preferences.getBoolean("scan", false);
        controller.scanForBlueIDonTouchDevices = preferences.getBoolean("scanOnTouch", false);
        controller.bleScanActive = preferences.getBoolean("bleScanActive", false);
        controller.storedOperationMode = OnTouchManager.OperationMode.valueOf(
                preferences.getString("operationMode", OnTouchManager.OperationMode.IDLE.name()));
        try {
            // With no saved key this loads TokenOnTouchCallback.
            controller.callbackClass = (Class<? extends SdkMarker>) Class.forName(
                    preferences.getString("callbackClass", TokenOnTouchCallback.class.getName()));
        } catch (ClassNotFoundException e) {
            controller.callbackClass = null;
        }
        return controller;
    }

    public void saveTo(SharedPreferences preferences) {
        // apply writes to disk asynchronously, but the values are visible in memory at once.
        // Putting a null string removes the key, so after saving a null callback class the next
        // fromPreferences returns TokenOnTouchCallback rather than null.
        preferences.edit()
                .putString("channel", channel.name())
                .putBoolean("execution", onTouchExecution)
                .putBoolean("scan", scanForBlueIDDevices)
                .putBoolean("scanOnTouch", scanForBlueIDonTouchDevices)
                .putBoolean("bleScanActive", bleScanActive)
                .putString("operationMode", storedOperationMode.name())
                .putString("callbackClass", callbackClass == null ? null : callbackClass.getName())
                .apply();
    }

    public Class<? extends SdkMarker> getCallbackClass() {
        return callbackClass;
    }

    public void setCallbackClass(Class<? extends SdkMarker> callbackClass) {
        this.callbackClass = callbackClass;
    }

    public void setChannel(OnTouchChannel channel) {
        this.channel = channel;
    }

    /** Scanning runs while it is active and there is something to scan for. */
    public boolean isScanEnabled() {
        // Example: active with all three flags false gives false, while active with only
        // scanForBlueIDDevices true gives true.
        return bleScanActive && (onTouchExecution || scanForBlueIDDevices || scanForBlueIDonTouchDevices);
    }

    public boolean isBleScanActivated() {
        return bleScanActive;
    }

    public void setBleScanActive(boolean bleScanActive) {
        this.bleScanActive = bleScanActive;
    }

    public long getDelayAfterSuccess() {
        return delayAfterSuccess;
    }

    public long getDelayAfterSuccessBackground() {
        return delayAfterSuccessBackground;
    }

    public long getDelayAfterFailure() {
        return delayAfterFailure;
    }

    public long getDeviceReportDelay() {
        return deviceReportDelay;
    }

    /** Whether a lock heard with this signal strength is near enough to execute on. */
    public boolean isRSSIThresholdReached(int rssi, boolean inBackground) {
        // The bound is inclusive: with the foreground default of -80, an RSSI of -80 passes and
        // -81 fails. The background default of -70 demands a stronger signal.
        return rssi >= (inBackground ? rssiThresholdBackground : rssiThresholdForeground);
    }

    public boolean isScanForBlueIDonTouchDevicesEnabled() {
        return scanForBlueIDonTouchDevices;
    }

    public boolean isScanForBlueIDDevicesEnabled() {
        return scanForBlueIDDevices;
    }

    public boolean isOnTouchExecutionEnabled() {
        return onTouchExecution;
    }

    public void storeOperationMode(OnTouchManager.OperationMode operationMode) {
        storedOperationMode = operationMode;
    }

    public OnTouchManager.OperationMode getStoredOperationMode() {
        return storedOperationMode;
    }
}
