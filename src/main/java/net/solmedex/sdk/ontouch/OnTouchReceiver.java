/*
 * Turns BLE scan results and system broadcasts into on-touch command execution. Scan results
 * arrive either through onReceive or through the scan callback, and both paths end in
 * processScanResults. That method throttles results per device id and asks the manager for a
 * candidate for each one. Enabled deferred candidates are then either executed at once in the
 * background or queued in the foreground, and enabled non-deferred ones are removed from the
 * queue. Queued candidates share static state with a one-shot 100 ms timer. When it fires, the
 * timer runs the highest-priority candidate and clears the queue. The static synchronized methods
 * and the timer task lock the same OnTouchReceiver.class monitor.
 */
package net.solmedex.sdk.ontouch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.util.SdkUtils;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class OnTouchReceiver extends BroadcastReceiver {
    private static final Logger logger = LoggerFactory.createLogger(OnTouchReceiver.class);

    /**
     * Records the wall-clock time each device id was last processed, which is used to skip repeats
     * within 100 ms.
     */
    private static Map<String,Long> lastSeenTimes = new HashMap<>();

    /**
     * Starts at -1, which is neither ON nor OFF, so the first ON or OFF broadcast is always
     * treated as a change.
     */
    private static int bluetoothState = -1;
    private static long lastDisconnectMillis = 0;


    /**
     * Pending foreground candidates keyed by device id. The map is created lazily by
     * ensureCandidateMap.
     */
    private static Map<String,OnTouchCandidate> pendingCandidates=null;
    private static Timer commandTimer = null;


    /**
     * Timestamps are elapsed-realtime nanoseconds, so dividing by 1,000,000 gives milliseconds on
     * the same clock. For example, at 50,000 ms a result stamped 49,500,000,000 ns is 500 ms old.
     */
    static private long scanResultAge(ScanResult scanResult) {
        return SystemClock.elapsedRealtime() - (scanResult.getTimestampNanos() / 1000000L);
    }

    /**
     * process scan results
     * the commands are either executed here directly or the candidates are
     * queued and executed by the command timer
     *
     * @param context our context
     * @param scanResultList the list of scan results provided by the scan callback
     * @param controller the OnTouchManager or derived which manages the onTouch service
     */
    static void processScanResults(Context context, List<ScanResult> scanResultList, OnTouchManager controller) {
        final List<OnTouchCandidate> touchCandidates = new ArrayList<>();
        // In the background nothing is queued. Any foreground leftovers are dropped and their
        // timer is cancelled.
        if(controller.isInBackground()) {
            resetCandidates();
        }
        for(ScanResult result : scanResultList) {
            if(result.getScanRecord()==null)continue;
            String id = result.getScanRecord().getDeviceName();
            if(id==null)continue;
            final long age = scanResultAge(result);
            if(age > 1000) {
            logger.warn("outdated scan result, ignoring it");
            } else {
                long now = System.currentTimeMillis();
                Long lastSeen = lastSeenTimes.get(id);
                // A repeat of the same id is skipped unless at least 100 ms have passed. If an id
                // was seen at 1,000 ms, a repeat at 1,050 is dropped and one at 1,100 is
                // processed.
                if(lastSeen == null || (now - lastSeen) >= 100) {
                    lastSeenTimes.put(id, now);
                    final int rssi = result.getRssi();
                    SdkUtils.addFoundBluetoothDevice(id, result.getDevice());
                    List<java.util.UUID> servicesList = new ArrayList<>();
                    List<ParcelUuid> services = result.getScanRecord().getServiceUuids();
                    if(services != null) {
                        for (ParcelUuid serviceUuid : services) {
                            servicesList.add(serviceUuid.getUuid());
                        }
                    }
                    OnTouchCandidate candidate = controller.createResult(id, rssi, servicesList);
                    if(candidate != null && candidate.isEnabled()) {
                        if(candidate.isDeferred()) {
                            touchCandidates.add(candidate);
                        } else {
                            // Enabled non-deferred candidates only withdraw any earlier queued
                            // candidate for the same device.
                            removeCandidate(candidate);
                        }
                    }
                }
            }
        }

        // The per-device bookkeeping above still runs for other channels, but nothing is executed
        // or queued.
        if(!controller.getChannel().equals(OnTouchConfiguration.OnTouchChannel.BLUETOOTH))return;
        Collections.sort(touchCandidates);
        for (OnTouchCandidate candidate : touchCandidates) {
            // This is checked again for each candidate, because executing one may start a command.
            if(!controller.isCommandExecuting()) {
                try {
                    if(controller.isInBackground()) {
                        // Candidates are tried in priority order until one reports that it
                        // executed.
                        if(controller.tryExecuteCommand(candidate, "btlespp"))return;
                    } else {
                        queueCandidate(candidate);
                    }
                } catch (Exception ex) {
                    logger.warn("failed to get ontouch callback", ex);
                }
            }
        }

    }


    private static class ScanExecutionTask extends TimerTask {
        @Override
        public void run() {
            // Candidates queued meanwhile wait for this batch's end and then start a new timer.
            synchronized (OnTouchReceiver.class) {
                OnTouchManager manager = AbstractOnTouch.peekInstance();
                if(manager!=null) {
                    if(!manager.isInBackground()) {
                        try {
                            // Picks the first under compareTo, the highest priority. An empty
                            // map makes Collections.min throw, which the catch absorbs.
                            OnTouchCandidate candidate = Collections.min(pendingCandidates.values());
                            logger.warn("executing command for scan result");
                            manager.tryExecuteCommand(candidate,"btlespp");
                        } catch (Exception ex) {
                            // catch exception on executing command
                        }
                    }
                }
                resetCandidates();
            }
        }
    }

    /**
     * Only the first queued candidate starts the timer, which opens a 100 ms window for collecting
     * more. A later candidate with the same device id replaces the earlier one.
     */
    private static synchronized void queueCandidate(OnTouchCandidate candidate) {
        logger.info("Found "+candidate.getDevice().getId()+" with "+candidate.getPriority());
        ensureCandidateMap();
        scheduleCommandTimer();
        pendingCandidates.put(candidate.getDevice().getId(), candidate);
    }

    static synchronized void removeCandidate(OnTouchCandidate candidate) {
        ensureCandidateMap();
        pendingCandidates.remove(candidate.getDevice().getId());
        // Once the last candidate is gone, the pending timer is cancelled as well.
        if(pendingCandidates.size()==0)
            resetCandidates();
    }

    private static void ensureCandidateMap() {
        if(pendingCandidates==null) {
            pendingCandidates = new ConcurrentHashMap<>();
        }
    }

    /**
     * The caller must hold the class lock. Each call site is a static synchronized method, so two
     * timers cannot be created.
     */
    private static void scheduleCommandTimer() {
        if(commandTimer==null) {
            commandTimer = new Timer();
            commandTimer.schedule(new ScanExecutionTask(), 100);
        }

    }

    /**
     * This runs from inside the timer's own task too, which cancels the timer for further runs and
     * lets the next queued candidate create a fresh one.
     */
    private static synchronized void resetCandidates() {
        ensureCandidateMap();
        pendingCandidates.clear();
        if(commandTimer!=null) {
            commandTimer.cancel();
            commandTimer = null;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.hasExtra(BluetoothLeScanner.EXTRA_ERROR_CODE)) {
            logger.debug("received error code "+intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE,0));
        }

        final String action = intent.getAction();
        if(!"net.solmedex.ontouch.action.DEVICE_FOUND".equals(action)) {
            logger.warn("received intent "+intent);
        }
        try {
            OnTouchManager controller = AbstractOnTouch.getInstance(context);
            // Screen on and off broadcasts are only forwarded below Android O.
            boolean isOldAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                logger.info("received BLE disconnection event");
                lastDisconnectMillis = System.currentTimeMillis();
            } else if (isOldAndroid && Intent.ACTION_SCREEN_ON.equals(action)) {
                controller.onEvent(OnTouchManager.OnTouchEvent.DISPLAY_ON);
            } else if (isOldAndroid && Intent.ACTION_SCREEN_OFF.equals(action)) {
                controller.onEvent(OnTouchManager.OnTouchEvent.DISPLAY_OFF);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Transitional states such as turning on or turning off are dropped, and so is a
                // repeat of the stored state.
                if (newState != BluetoothAdapter.STATE_ON && newState != BluetoothAdapter.STATE_OFF) {
                    logger.warn("we only handle ON and OFF states, no transitions -> ignoring it");
                    return;
                } else if (newState == bluetoothState) {
                    logger.warn(" Bluetooth state did not change -> ignoring it");
                    return;
                }
                bluetoothState = newState;
                logger.warn("Bluetooth state is now " + bluetoothState);
                if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    logger.info("Bluetooth is on");
                    controller.onEvent(OnTouchManager.OnTouchEvent.BLUETOOTH_ON);
                } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                    logger.info("Bluetooth was turned off");
                    controller.onEvent(OnTouchManager.OnTouchEvent.BLUETOOTH_OFF);
                }
                SdkUtils.clearBluetoothCache();
            } else if ("net.solmedex.ontouch.action.DEVICE_FOUND".equals(action)) {
                // Scan results arriving within one second of an ACL disconnect are dropped. A
                // disconnect at 10,000 ms followed by a result at 10,700 ms gives 700, which is
                // ignored.
                if(System.currentTimeMillis() - lastDisconnectMillis < 1000) {
                    logger.warn("last disconnect was less than 1s ago, ignore event");
                } else {
                    if (controller.isCommandExecuting()) {
                        logger.warn("ignoring newly found devices as there's a command execution going on");
                    } else {
                        final Bundle extras = intent.getExtras();
                        if (extras != null) {
                            Object scanResultObj = extras.get(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
                            if (scanResultObj instanceof ArrayList<?>) {
                                ArrayList<ScanResult> scanResultList = (ArrayList<ScanResult>) scanResultObj;
                                // Processing runs synchronously between goAsync and finish, on the
                                // broadcast's thread.
                                final PendingResult pendingResult = goAsync();
                                processScanResults(context, scanResultList, controller);
                                pendingResult.finish();
                            } else {
                                logger.warn("no ArrayList but " + scanResultObj);
                            }
                        } else {
                            logger.warn("no extras");
                        }
                    }
                }
            } else {
                logger.warn("can't handle action " + action);
            }
        } catch(Exception ex) {
            logger.warn("failed to handle intent",ex);
        }


    }


}
