/*
 * Coordinates an on-touch feature: it picks the unlock channel at initialization, moves between
 * idle, scanning and command execution, turns scan results into candidates, and runs one command
 * at a time against a secured object. Subclasses supply the platform side, which covers starting
 * and stopping scans, checking requirements, choosing the allowed scan mode and persisting state.
 * Each scan result enters through createResult, which filters it by registered local name and by
 * recent-execution blocking, batches it for the discovery callback, and returns a candidate that
 * tryExecuteCommand may hand to executeCommand. The static execution flag, scan timestamps and
 * restart timer are shared by every instance.
 */
package net.solmedex.sdk.ontouch;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.solmedex.AcSupportChecker;
import net.solmedex.DeviceChannelRegistry;
import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.BlueIDMobileDeviceImpl;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.api.ontouch.OnTouchRequirements;
import net.solmedex.sdk.internal.SdkMarker;
import net.solmedex.sdk.util.SdkUtils;

import org.json.JSONException;

/**
 * settings and callback start out null because the constructor calls reset, and most methods
 * dereference them without checks, so they must be assigned before scanning, discovery or
 * execution begins.
 */
public abstract class OnTouchManager {

    protected static final Logger log = LoggerFactory.createLogger(AbstractOnTouch.class);
    /**
     * Set to true only by the compareAndSet in tryExecuteCommand or resume, and cleared only by
     * onCommandFinished, so executeCommand returning does not by itself allow a new execution.
     */
    private static AtomicBoolean commandExecuting = new AtomicBoolean(false);
    /**
     * At most one restart is pending, because any new scan start that is not itself a restart, and
     * any discovered device, cancels it through cancelRestartTimer.
     */
    private static Timer restartTimer = null;
    /**
     * Holds the four most recent scan start times, oldest at index 0 and newest at index 3, and
     * stays zero-filled until four scans have started.
     */
    private static long[] scanTimestamps = new long[]{0, 0, 0, 0};
    private OperationMode operationMode = OperationMode.IDLE; // init default state
    ScanMode scanMode = ScanMode.OFF;
    int scanSource = 0;
    protected BlueIDMobileDevice device;
    OnTouchConfiguration.OnTouchChannel channel;
    net.solmedex.sdk.api.ontouch.OnTouchController settings;
    boolean initialized;
    /**
     * Non-null only while a batched discovery report is pending; reportDevices cancels it and sets
     * it back to null.
     */
    private Timer deviceReportTimer;
    private boolean inBackground;
    /**
     * Keyed by the local name from SdkUtils.getLocalNameForSecuredObject, so createResult can map
     * an advertised name to its secured object; refreshSecuredObjects rebuilds it.
     */
    private Map<String, SecuredObjectEntry> securedObjects = new HashMap<>();
    /**
     * Guarded by its own monitor because the report timer thread and the scan result path both
     * read and clear it.
     */
    private final Set<DiscoveredDevice> discoveredDevices = new HashSet<>();
    /**
     * Blocks a secured object id for a delay after a success (touch) or a failure (remember);
     * isActive reports whether that block still holds.
     */
    private ExpiringCache executionTracker = new ExpiringCache();
    Callback callback = null;
    OnTouchRequirementsChecker requirementsChecker;

    /**
     * DEVICE_SCAN_FORCED is only a request: switchMode turns it into DEVICE_SCAN, but it makes a
     * running scan restart even when the scan mode is unchanged.
     */
    public enum OperationMode {
        IDLE, DEVICE_SCAN, DEVICE_SCAN_FORCED, COMMAND_EXECUTION
    }

    public enum ScanMode {
        OFF, LOW_POWER, HIGH_SPEED
    }

    /**
     * Only the two Bluetooth events change the mode; onEvent accepts the others and returns
     * without acting.
     */
    public enum OnTouchEvent {
        START, DISPLAY_OFF, DISPLAY_ON, APP_IN_FOREGROUND, APP_IN_BACKGROUND, BLUETOOTH_OFF, BLUETOOTH_ON
    }

    /**
     * Pairs a secured object with its access lock and the Bluetooth service UUID that createResult
     * checks against the advertised UUIDs.
     */
    static class SecuredObjectEntry {

        SecuredObject securedObject;
        AccessLock lock;
        UUID serviceUuid;

        SecuredObjectEntry(SecuredObject securedObject, AccessLock lock, UUID serviceUuid) {
            this.securedObject = securedObject;
            this.lock = lock;
            this.serviceUuid = serviceUuid;
        }
    }

    /**
     * Exceptions thrown by the started and finished callbacks on the success path are logged and
     * swallowed, and a null command from getCommand makes tryExecuteCommand refuse.
     */
    interface Callback {
        Object getLegacyForegroundNotification();
        Command getCommand(SecuredObject securedObject, Channel channel);

        void onDevicesDiscovered(List<DiscoveredDevice> result);

        void onCommandExecutionStarted(SecuredObject securedObject, Channel channel, Command command);

        void onCommandExecutionFinished(SecuredObject securedObject, Channel channel, Command command,
                                        CommandExecutionResponse response, Exception exception);

    }

    /**
     * reset leaves device, settings and callback null and the channel UNDECIDED until initialize
     * runs.
     */
    public OnTouchManager() {
        reset();
    }

    /**
     * On success the object is blocked for getDelayAfterSuccess, or getDelayAfterSuccessBackground
     * when in the background on the "btlespp" channel; any failure blocks it for
     * getDelayAfterFailure. The execution flag stays set afterwards.
     */
    private void executeCommand(SecuredObject securedObject, Channel channel, Command command, BlueIDMobileDeviceImpl device, String channelType) {
        try {
            // Leaving DEVICE_SCAN stops the running scan in switchMode, and because the execution
            // flag is already true, every later mode request is ignored until onCommandFinished
            // clears it.
            requestMode(OperationMode.COMMAND_EXECUTION);
            log.info("onTouch " + securedObject.getId() + " start command execution");
            try {
                callback.onCommandExecutionStarted(securedObject, channel, command);
            } catch (Exception e) {
                log.error("failed to callback to commandExecutionStarted", e);
            }
            CommandExecutionResponse response = device.execute(securedObject, channel, command, null, BlueIDMobileDeviceImpl.CommandFlag.FlagNone, true);
            log.info("onTouch " + securedObject.getId() + " command execution successful, response = " + response);
            long delay = settings.getDelayAfterSuccess();
            if (isInBackground() && channelType.equals("btlespp")) {
                delay = settings.getDelayAfterSuccessBackground();
            }
            try {
                // A failure to record the block is logged and does not change the outcome reported
                // to the callback.
                executionTracker.touch(securedObject.getId(), delay);
            } catch (Exception e) {
                log.error("failed to store execution info about command execution", e);
            }
            try {
                callback.onCommandExecutionFinished(securedObject, channel, command, response, null);
            } catch (Exception e) {
                log.error("failed to callback to handleSuccessfulExecution", e);
            }
        } catch (RemoteException e) {
            executionTracker.remember(securedObject.getId(), settings.getDelayAfterFailure());
            // A remote failure caused by an EOFException is reported as a ConnectException and
            // logged as out of range, not passed on as the RemoteException itself.
            if (e.getCause() instanceof EOFException) {
                callback.onCommandExecutionFinished(securedObject, channel, command, null, new ConnectException("connection was rejected"));
                log.info("onTouch " + securedObject.getId() + " command execution not in range");
            } else {
                callback.onCommandExecutionFinished(securedObject, channel, command, null, e);
                log.warn("onTouch " + securedObject.getId() + " command execution remote exception", e);
            }
        } catch (AuthorizationException e) {
            // Authorization failures are logged at debug level without the stack trace, but still
            // block the object and reach the callback.
            executionTracker.remember(securedObject.getId(), settings.getDelayAfterFailure());
            callback.onCommandExecutionFinished(securedObject, channel, command, null, e);
            log.debug("onTouch " + securedObject.getId() + " command execution authorization exception");
        } catch (Exception e) {
            executionTracker.remember(securedObject.getId(), settings.getDelayAfterFailure());
            callback.onCommandExecutionFinished(securedObject, channel, command, null, e);
            log.warn("onTouch " + securedObject.getId() + " command failed exception", e);
        }
    }

    /**
     * Switch operation mode (e.g. idle, scan or command execution). After switching the required state changes are activated.
     *
     * @param newMode         mode to switch to
     * @param restarted       true if the switch is requested by the restart timer
     */
    private synchronized void switchMode(OperationMode newMode, boolean restarted) {
        // The Exception is never thrown; it only attaches the caller's stack trace to the log
        // entry.
        log.debug("requested switch to " + newMode + ", current: " + operationMode + ", last scan mode: " + scanMode + ", SRC: " + scanSource, new Exception("STATE SWITCH"));
        OperationMode oldMode = operationMode;
        boolean forceScan = false;
        // A forced request both bypasses the "already scanning in this mode" shortcut and skips
        // the trailing stop at the end of the switch.
        if (newMode.equals(OperationMode.DEVICE_SCAN_FORCED)) {
            forceScan = true;
            newMode = OperationMode.DEVICE_SCAN;
        }
        // Computed once, so the same-mode check and the decision to start a scan both see the same
        // allowed mode.
        ScanMode allowedMode = getAllowedScanMode();
        if (newMode.equals(OperationMode.DEVICE_SCAN)) {
            log.warn("allowedScanMode = " + allowedMode);
        }

        // While a command runs, every request is ignored, IDLE included, and the mode stays
        // COMMAND_EXECUTION until the flag is cleared.
        if (oldMode.equals(OperationMode.COMMAND_EXECUTION) && isCommandExecuting()) {
            // if we're currently executing a command, then ignore requests
            log.warn("ignore request as we're currently executing a command");
            operationMode = OperationMode.COMMAND_EXECUTION;
        } else if (oldMode.equals(OperationMode.DEVICE_SCAN)
                && newMode.equals(OperationMode.DEVICE_SCAN)
                && !scanMode.equals(ScanMode.OFF)
                && scanMode.equals(allowedMode)
                && !forceScan) {
            // if we're currently scanning and still want to scan for devices in the same way,
            // then ignore requests
            log.warn("ignore request as we're currently scanning and still want to scan for devices in the same scan mode");
            operationMode = OperationMode.DEVICE_SCAN;
        } else {
            log.warn("current operationMode check: " + oldMode);
            // Captured before any change, so both stopScan calls use the source of the scan
            // being left.
            int previousSource = scanSource;
            if (isScanActive() || forceScan) {
                if (oldMode.equals(OperationMode.DEVICE_SCAN)) {
                    stopScan(previousSource);
                }
            }
            if (newMode.equals(OperationMode.DEVICE_SCAN)) {
                if (!allowedMode.equals(ScanMode.OFF)) {
                    // If canStartScan returns false, operationMode keeps its previous value and no
                    // scan start is recorded.
                    if (canStartScan(allowedMode)) {
                        operationMode = OperationMode.DEVICE_SCAN;
                        trackScanFrequency(restarted);
                    }
                } else {
                    log.warn("ignore request as we're currently not allowed to start scanning");
                    // A scan request that the allowed mode forbids is turned into IDLE, not left
                    // pending.
                    newMode = OperationMode.IDLE;
                    operationMode = newMode;
                }
            } else {
                log.warn("switching to operationMode " + newMode);
                operationMode = newMode;
            }
            // stopScan can run a second time here when the first stop left isScanActive false, so
            // subclasses must tolerate repeated stops for the same source.
            if (!isScanActive() && oldMode.equals(OperationMode.DEVICE_SCAN) && !forceScan) {
                stopScan(previousSource);
            }
        }
        log.warn("operationMode is now " + operationMode);
    }

    /**
     * Example: scans started at 0, 5, 10 and 20 s give a 20 s span, which is under 30 s, so a
     * restart is scheduled 30 s later in the foreground, or at (0 + 30) − 20 = 10 s in the
     * background. Restarted scans are recorded but never schedule another timer, so restarts
     * cannot chain.
     */
    private void trackScanFrequency(boolean restarted) {
        System.arraycopy(scanTimestamps, 1, scanTimestamps, 0, 3);
        scanTimestamps[3] = System.currentTimeMillis();
        if (!restarted) {
            cancelRestartTimer();
            // Until four scans have started, index 0 is still zero, so the span equals the current
            // epoch time and no restart is scheduled.
            if (scanTimestamps[3] > scanTimestamps[0]) {
                // scanTimestamps[0] is the older timestamp and scanTimestamps[3] is the most recent,
                // if these scan starts lie within 30 seconds, a forced restart is scheduled
                long duration = scanTimestamps[3] - scanTimestamps[0];
                if (duration < 30 * 1000) {
                    // schedule restart timer
                    restartTimer = new Timer();
                    long restartDelay = 30 * 1000;
                    if (isInBackground()) {
                        restartDelay = (scanTimestamps[0] + 30 * 1000) - scanTimestamps[3];
                    }
                    restartTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            cancelRestartTimer();
                            // Runs on the timer thread and restarts only if the instance is still
                            // scanning; switchMode is synchronized, so it cannot interleave with
                            // other mode switches.
                            if (operationMode.equals(OperationMode.DEVICE_SCAN)) {
                                log.warn("Restart scan to recovery from app is scanning too frequently");
                                switchMode(OperationMode.DEVICE_SCAN_FORCED, true);
                            }
                        }
                    }, restartDelay);
                }
            }
        }
    }

    abstract protected void stopScan(int source);

    /**
     * UNDECIDED defaults to NFC, but missing NFC or unsupported HCE switches the channel to
     * BLUETOOTH, even when NFC was configured explicitly.
     */
    private OnTouchConfiguration.OnTouchChannel resolveChannel() {
        OnTouchConfiguration.OnTouchChannel channel = DeviceChannelRegistry.getChannel();
        if (OnTouchConfiguration.OnTouchChannel.UNDECIDED.equals(channel)) {
            channel = OnTouchConfiguration.OnTouchChannel.NFC;
        }
        Set<OnTouchRequirements> requirements = getChannelRequirements();
        if (requirements.contains(OnTouchRequirements.NFC_MISSING) || requirements.contains(OnTouchRequirements.HCE_UNSUPPORTED)) {
            channel = OnTouchConfiguration.OnTouchChannel.BLUETOOTH;
        }
        return channel;
    }

    /**
     * Cancelling the pending timer first stops a second delivery of the same batch. The callback
     * gets a copy, and the set is cleared even when the callback throws.
     */
    private void reportDevices() {
        try {
            if (deviceReportTimer != null) {
                deviceReportTimer.cancel();
            }
        } catch (Exception e1) {
            // ignore silently
        }
        synchronized (discoveredDevices) {
            if (!discoveredDevices.isEmpty()) {
                try {
                    callback.onDevicesDiscovered(new ArrayList<>(discoveredDevices));
                } catch (Exception e) {
                    log.error("failed to report discovered devices", e);
                }
                discoveredDevices.clear();
            }
        }
        deviceReportTimer = null;
    }

    protected abstract void checkRequirements() throws MissingOnTouchRequirementException;
    public abstract Set<OnTouchRequirements> getBaseRequirements();
    public abstract Set<OnTouchRequirements> getChannelRequirements();

    /**
     * The timer field is static, so this cancels a restart scheduled by any instance; if cancel
     * throws, the field keeps its old value.
     */
    private void cancelRestartTimer() {
        if (restartTimer != null) {
            try {
                restartTimer.cancel();
                restartTimer = null;
            } catch (Exception ex) {
                // ignore purposefully
            }
        }
    }
    /**
     * IDLE is never stored, so Bluetooth turning off keeps the last non-idle mode for BLUETOOTH_ON
     * to restore.
     */
    private void storeMode() {
        if (!OperationMode.IDLE.equals(operationMode)) {
            log.debug("storing current operationMode (" + operationMode + ")", new Exception("STORE MODE"));
            settings.storeOperationMode(operationMode);
            persistState();
        }
    }

    protected abstract void persistState();

    /**
     * Returns null when requirements are missing, BLE scanning is deactivated, the name is absent
     * or unknown, or the object is still blocked. Otherwise it may queue a discovery report and
     * returns a candidate that carries whether the service was advertised and whether the RSSI
     * threshold was reached.
     */
    OnTouchCandidate createResult(String localName, int rssi, List<UUID> serviceUuids) {
        // a device was discovered, cancel the restart timer
        cancelRestartTimer();
        try {
            checkRequirements();
        } catch (MissingOnTouchRequirementException e) {
            log.warn("failed to initialize onTouch due to missing requirements: " + e.getMissingRequirements());
            return null;
        }

        if (!settings.isBleScanActivated()) {
            return null;
        }
        if (localName == null) {
            return null;
        }
        SecuredObjectEntry entry = securedObjects.get(localName);
        if (entry == null) {
            return null;
        }
        SecuredObject securedObject = entry.securedObject;
        // skip secured objects that are still blocked after a recent execution
        if (executionTracker.isActive(securedObject.getId())) {
            return null;
        }

        boolean serviceIsSet = false;
        if (SdkUtils.supportsOnTouch(entry.serviceUuid, serviceUuids)) {
            serviceIsSet = true;
        }

        // The background flag is passed so settings can apply a different threshold when the app
        // is in the background.
        boolean shouldExecute = settings.isRSSIThresholdReached(rssi, inBackground);

        // Devices advertising the object's service UUID are reported only when on-touch device
        // scanning is enabled, and all others only when general device scanning is enabled.
        boolean reportDiscovery = (serviceIsSet && settings.isScanForBlueIDonTouchDevicesEnabled())
                || (!serviceIsSet && settings.isScanForBlueIDDevicesEnabled());
        if (reportDiscovery) {
            DiscoveredDevice discoveredDevice = new DiscoveredDevice(securedObject.getId(), rssi, serviceIsSet);
            synchronized (discoveredDevices) {
                // A HashSet add keeps an existing equal element, so removing it first makes the
                // newest discovery replace it.
                discoveredDevices.remove(discoveredDevice);
                discoveredDevices.add(discoveredDevice);
            }
            // A delay of zero reports at once; otherwise the first discovery starts one timer and
            // later discoveries join its batch until it fires.
            if (settings.getDeviceReportDelay() == 0) {
                reportDevices();
            } else if (deviceReportTimer == null) {
                deviceReportTimer = new Timer();
                deviceReportTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        reportDevices();
                    }
                }, settings.getDeviceReportDelay());
            }
        }

        return new OnTouchCandidate(securedObject, serviceIsSet, shouldExecute, rssi);
    }

    protected abstract void initializeBackend(Class<? extends SdkMarker> impl, OnTouchConfiguration options);

    /**
     * Runs the task on the caller's thread, so by default tryExecuteCommand finishes the whole
     * command before it returns; subclasses can override this.
     */
    protected void runOnWorker(Runnable task) {
        task.run();
    }

    /**
     * Before initialization it only runs the support check. Afterwards it compares the Bluetooth
     * service UUID set before and after the check and refresh, and forces a scan restart when the
     * set has changed.
     */
    public void onDiscoveryUpdate(AcSupportChecker acSupportChecker) throws IOException, JSONException {
        if (!initialized) {
            acSupportChecker.checkSupport();
        } else {
            Set<UUID> uuidsBefore = SdkUtils.getBluetoothServiceUUIDs(device);
            acSupportChecker.checkSupport();
            // secured objects might have been changed
            refreshSecuredObjects();
            Set<UUID> uuidsAfter = SdkUtils.getBluetoothServiceUUIDs(device);
            if (!uuidsBefore.equals(uuidsAfter)) {
                log.warn("service UUIDs don't match, restarting scan");
                requestMode(OperationMode.DEVICE_SCAN_FORCED);
            }
        }
    }

    /**
     * Initialize implementation with the device, the execution callback class and the configuration
     *
     * @param device      the mobile device
     * @param impl        the execution callback class
     * @param newSettings the onTouch configuration
     */
    public void initialize(BlueIDMobileDevice device, Class<? extends SdkMarker> impl, OnTouchConfiguration newSettings) throws MissingOnTouchRequirementException {
        log.warn("initialize onTouch instance " + this + " with " + newSettings);
        this.device = device;
        // The registry must hold the configured channel before resolveChannel reads it back.
        DeviceChannelRegistry.setChannel(newSettings.getChannel());
        channel = resolveChannel();

        // Channel requirements count only for NFC, and every missing requirement is collected into
        // one exception, thrown before any backend setup while initialized stays false.
        Set<OnTouchRequirements> requirements = new HashSet<>(getBaseRequirements());
        if (OnTouchConfiguration.OnTouchChannel.NFC.equals(channel)) {
            requirements.addAll(getChannelRequirements());
        }
        if (OnTouchRequirementsChecker.createCallback(impl) == null) {
            requirements.add(OnTouchRequirements.EXECUTION_CALLBACK_MISSING);
        }
        if (!requirements.isEmpty()) {
            throw new MissingOnTouchRequirementException(requirements);
        }
        SdkUtils.disableScanningBySDK(true);
        initializeBackend(impl, newSettings);
        persistState();
        log.warn("applying configuration " + settings);

        log.warn("initialization done!");
        // Set last, so an exception from initializeBackend or persistState leaves the instance
        // uninitialized.
        initialized = true;
    }

    public void setChannel(OnTouchConfiguration.OnTouchChannel channel) {
        this.channel = channel;
    }

    /**
     * BLUETOOTH_OFF stores the current non-idle mode and goes IDLE, and BLUETOOTH_ON requests the
     * stored mode again.
     */
    public void onEvent(OnTouchEvent event) {
        OperationMode targetMode;
        switch (event) {
            case START:
                return;
            case DISPLAY_OFF:
            case DISPLAY_ON:
                return;
            case BLUETOOTH_ON:
                log.warn("operationMode set before going to IDLE: " + settings.getStoredOperationMode());
                targetMode = settings.getStoredOperationMode();
                break;
            case BLUETOOTH_OFF:
                storeMode();
                targetMode = OperationMode.IDLE;
                break;
            case APP_IN_FOREGROUND:
            case APP_IN_BACKGROUND:
                // ignore for the moment
                return;
            default:
                throw new UnsupportedOperationException("event " + event + " was not handled");
        }

        requestMode(targetMode);
    }

    /**
     * If switchMode throws, the target is stored as if it had been reached and the mode falls back
     * to IDLE, so a later BLUETOOTH_ON requests it again; storeMode skips an IDLE target.
     */
    synchronized void requestMode(OperationMode targetMode) {
        try {
            switchMode(targetMode, false);
        } catch (Exception e) {
            log.warn("failed to request mode " + targetMode, e);
            operationMode = targetMode;
            storeMode();
            operationMode = OperationMode.IDLE;
        }
    }

    void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    /**
     * Returns true only when the command was handed to runOnWorker. The recent-execution check
     * here applies only to "btlespp", while createResult already filters blocked objects for every
     * scan result.
     */
    boolean tryExecuteCommand(OnTouchCandidate candidate, String channelName) {
        SecuredObject securedObject = candidate.getDevice();
        if (!settings.isOnTouchExecutionEnabled()) {
            log.info("onTouch is not enabled");
            return false;
        }
        // skip devices that have recently been connected to
        if ("btlespp".equals(channelName) && executionTracker.isActive(securedObject.getId())) {
            log.warn("skip instantly repeated connection");
            return false;
        }

        // The cast requires device to be a BlueIDMobileDeviceImpl; refreshSecuredObjects needs the
        // same.
        BlueIDMobileDeviceImpl device = (BlueIDMobileDeviceImpl) this.device;

        Channel channel = device.getChannelRegistry().findChannel(channelName);
        if (channel == null) {
            log.error("channel " + channelName + " is not supported");
            return false;
        }

        final Command command = callback.getCommand(securedObject, channel);
        if (command == null) {
            log.error("callback returned no command for channel " + channelName);
            return false;
        }
        if (!device.canExecute(securedObject, channel, command)) {
            return false;
        }
        // Flushes pending discoveries so the callback sees them before the command starts.
        reportDevices();
        // prevent multiple concurrent executions
        if (commandExecuting.compareAndSet(false, true)) {
            runOnWorker(() -> executeCommand(securedObject, channel, command, device, channelName));
            return true;
        } else {
            return false;
        }
    }

    protected abstract boolean canStartScan(ScanMode allowedMode);

    protected abstract ScanMode getAllowedScanMode();

    public OnTouchConfiguration.OnTouchChannel getChannel() {
        return channel;
    }

    public BlueIDMobileDevice getDevice() {
        return device;
    }

    boolean isInBackground() {
        return inBackground;
    }

    boolean isCommandExecuting() {
        return commandExecuting.get();
    }

    protected abstract boolean isScanActive();

    /**
     * The log line checks settings for null, and the return only reads settings when initialized
     * is true.
     */
    public boolean isReady() {
        log.warn("onTouchInitialized? " + initialized + ", bleScanActivated? "
                + (settings != null && settings.isBleScanActivated()));
        return initialized && settings.isBleScanActivated();
    }

    void refreshSecuredObjects() {
        // Rebuilt from scratch, and if two objects share a local name, the one put last replaces
        // the other.
        securedObjects.clear();
        for (SecuredObject securedObject : device.getSecuredObjects()) {
            AccessLock lock = ((BlueIDMobileDeviceImpl) device).getAccessLock(securedObject);
            SecuredObjectEntry entry = new SecuredObjectEntry(securedObject, lock, SdkUtils.getBluetoothServiceUUID(securedObject));
            securedObjects.put(SdkUtils.getLocalNameForSecuredObject(device, securedObject.getId()), entry);
        }
    }

    /**
     * Takes the same flag as command execution, so it fails while a command runs and, on success,
     * blocks executions until onCommandFinished. The IDLE request is honoured unless the mode is
     * already COMMAND_EXECUTION.
     */
    public boolean resume() {
        if (commandExecuting.compareAndSet(false, true)) {
            if (isReady()) {
                requestMode(OperationMode.IDLE);
            }
            return true;
        } else {
            return false;
        }
    }

    boolean isNotInitialized() {
        return !initialized;
    }

    /**
     * Leaves operationMode, the secured object map, discovered devices, the execution tracker and
     * all static state untouched.
     */
    void reset() {
        device = null;
        inBackground = false;

        settings = null;
        callback = null;
        requirementsChecker = new OnTouchRequirementsChecker();
        channel = OnTouchConfiguration.OnTouchChannel.UNDECIDED;
        initialized = false;
    }

    public void start() {
        settings.setBleScanActive(true);
        // A running scan is stopped and the mode set to IDLE; the START event itself changes no
        // mode.
        if (operationMode.equals(OperationMode.DEVICE_SCAN)) {
            stopScan(scanSource);
            requestMode(OperationMode.IDLE);
        }
        onEvent(OnTouchEvent.START);
        persistState();
    }

    public void stop() {
        requestMode(OperationMode.IDLE);

        // The null check lets stop run before initialize has assigned settings.
        if (settings != null) {
            settings.setBleScanActive(false);
        }
        persistState();
    }

    public void onCommandFinished() {
        log.warn("triggerCommandExecutionFinishedActions");
        // Cleared first so that switchMode no longer ignores requests; a COMMAND_EXECUTION mode
        // stays in place until the next request, since the START event changes nothing.
        commandExecuting.set(false);
        if (isReady()) {
            if (operationMode.equals(OperationMode.DEVICE_SCAN)) {
                stopScan(scanSource);
                requestMode(OperationMode.IDLE);
            }
            onEvent(OnTouchEvent.START);
        }
    }
}
