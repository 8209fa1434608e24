/*
 * Foreground service that keeps OnTouch running by registering an OnTouchReceiver for
 * device-found, screen on/off and Bluetooth state broadcasts. It can only run in the foreground:
 * without a notification from the OnTouch manager it stops itself. Each start requests device
 * scanning, and destruction returns the manager to idle.
 */
package net.solmedex.sdk.ontouch;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

/**
 * Foreground service that registers the OnTouch receiver and requests device scanning.
 */
public class OnTouchLegacyService extends Service {

    private static final Logger LOG = LoggerFactory.createLogger(OnTouchLegacyService.class);
    private OnTouchReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.solmedex.ontouch.action.DEVICE_FOUND");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Priority 100 orders this receiver among ordered-broadcast receivers for these actions.
        intentFilter.setPriority(100);

        receiver = new OnTouchReceiver();
        Intent stickyIntent = registerReceiver(receiver, intentFilter);
        LOG.warn("registered receiver: " + stickyIntent);

        /*
         * Get Foreground Notification
         */
        AbstractOnTouch sdk = AbstractOnTouch.getInstance(getApplicationContext());
        Notification notification = sdk.getForegroundNotification();

        if (notification != null) {
            // A service that cannot show a foreground notification is stopped instead of running
            // in the background.
            startForeground(192012, notification);

        } else {
            LOG.debug("can't start background service because foreground notification returned null");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        LOG.warn("OnTouchLegacyService onDestroy");
        unregisterReceiver(receiver);
        // Returns scanning to idle so no scan outlives the service.
        AbstractOnTouch.getInstance(getApplicationContext()).requestMode(OnTouchManager.OperationMode.IDLE);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        LOG.warn("service was started, intent=" + intent + ", flags=" + flags + ", startId=" + startId);
        // Runs on every start request, including a restart after the system kills the service, as
        // START_STICKY allows.
        AbstractOnTouch.getInstance(getApplicationContext()).requestMode(OnTouchManager.OperationMode.DEVICE_SCAN);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }
}
