/*
 * Implements the Android side of onTouch on top of OnTouchManager. A lazily created singleton uses
 * ModernOnTouch on Android O and later and LegacyOnTouch before that. initializeBackend stores an
 * OnTouchController, adapts the user callback into the internal Callback, registers a Bluetooth
 * broadcast receiver and a process lifecycle observer, and fills the secured object cache.
 * canStartScan builds filters from the device's service UUIDs and starts either a callback scan or
 * a PendingIntent scan aimed at OnTouchReceiver, and stopScan tears down both. Settings go to one
 * private SharedPreferences file, and checkRequirements and initializeNfcFallback read it back to
 * initialize lazily.
 */
package net.solmedex.sdk.ontouch;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.sdk.api.BlueIDMobileDeviceImpl;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.api.SdkForAndroid;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.access.AccessOnTouchCallback;
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.ontouch.OnTouchCallback;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.api.ontouch.OnTouchController;
import net.solmedex.sdk.api.ontouch.OnTouchRequirements;
import net.solmedex.sdk.internal.SdkMarker;
import net.solmedex.sdk.util.SdkUtils;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

@SuppressLint("NewApi")
public abstract class AbstractOnTouch extends OnTouchManager {

  /**
   * Created once by registerBluetoothReceiver; a non-null value means it is already registered,
   * which prevents a second registration.
   */
  private OnTouchReceiver receiver;
  /**
   * Non-null once added to the process lifecycle, so repeated initialization adds the observer
   * only once.
   */
  private OnTouchLifecycleObserver lifecycleObserver;
  /**
   * Held only while a HIGH_SPEED callback scan may be running; stopScan stops it and clears it.
   */
  private OnTouchScanCallback scanCallback;
  private static final Logger logger = LoggerFactory.createLogger(OnTouchManager.class);

  /**
   * Singleton returned by getInstance and peekInstance; it stays null until getInstance first
   * runs.
   */
  private static AbstractOnTouch instance;
  /**
   * Holds the application context (see constructor), so the long-lived singleton keeps no Activity
   * alive.
   */
  protected Context context;

  /**
   * Chooses how runOnWorker runs work: on a new thread when true, inline on the caller otherwise.
   */
  private boolean threaded;

  /**
   * Stores the application context of the given one, or null for a null context, and starts with
   * default settings until initializeBackend replaces them.
   */
  AbstractOnTouch(Context context) {
    this.context = context != null ? context.getApplicationContext() : null;
    settings = new OnTouchController(new OnTouchConfiguration());

    // when not threaded, work is run on the calling thread
    threaded = true;
  }

  /**
   * Wraps the user's callback object in the internal Callback and passes the stored context to
   * every call. An AccessOnTouchCallback is checked first and receives AccessLock values looked up
   * from the device, while an OnTouchCallback receives the SecuredObject as is. Any other object
   * throws IllegalArgumentException, and so does the null that createCallback returns on failure.
   */
  private Callback adaptCallback(SdkMarker object) {

    if (object instanceof AccessOnTouchCallback) {

      final AccessOnTouchCallback accessCallback = (AccessOnTouchCallback) object;

      return new Callback() {

        @Override
        public Object getLegacyForegroundNotification() {
          return accessCallback.getLegacyForegroundNotification(context);
        }

        @Override
        public Command getCommand(SecuredObject object, Channel channel) {
          // The device field is cast to BlueIDMobileDeviceImpl to turn the secured object into its
          // AccessLock; any other device type makes this cast throw ClassCastException.
          AccessLock lock = ((BlueIDMobileDeviceImpl) device).getAccessLock(object);
          String commandId = accessCallback.selectCommandForLock(context, lock, channel);
          // A null command id from the callback falls back to the fixed id given here.
          return object.getCommandById(commandId != null ? commandId : "tokn");
        }

        @Override
        public void onDevicesDiscovered(List<DiscoveredDevice> discoveredDevices) {
          accessCallback.devicesDiscovered(context, discoveredDevices);
        }

        @Override
        public void onCommandExecutionStarted(
            SecuredObject object, Channel channel, Command command) {
          AccessLock lock = ((BlueIDMobileDeviceImpl) device).getAccessLock(object);
          accessCallback.commandExecutionStarted(context, lock, channel, command);
        }

        @Override
        public void onCommandExecutionFinished(
            SecuredObject object,
            Channel channel,
            Command command,
            CommandExecutionResponse response,
            Exception exception) {
          AccessLock lock = ((BlueIDMobileDeviceImpl) device).getAccessLock(object);
          accessCallback.commandExecutionResult(
              context, lock, channel, command, response, exception);
        }
      };
    }

    if (object instanceof OnTouchCallback) {

      final OnTouchCallback onTouchCallback = (OnTouchCallback) object;

      return new Callback() {

        @Override
        public Object getLegacyForegroundNotification() {
          return onTouchCallback.getLegacyForegroundNotification(context);
        }

        @Override
        public Command getCommand(SecuredObject object, Channel channel) {
          return onTouchCallback.selectCommand(context, object, channel);
        }

        @Override
        public void onDevicesDiscovered(List<DiscoveredDevice> discoveredDevices) {
          onTouchCallback.devicesDiscovered(context, discoveredDevices);
        }

        @Override
        public void onCommandExecutionStarted(
            SecuredObject object, Channel channel, Command command) {
          onTouchCallback.commandExecutionStarted(context, object, channel, command);
        }

        @Override
        public void onCommandExecutionFinished(
            SecuredObject object,
            Channel channel,
            Command command,
            CommandExecutionResponse response,
            Exception exception) {
          onTouchCallback.commandExecutionResult(
              context, object, channel, command, response, exception);
        }
      };
    }

    throw new IllegalArgumentException("no valid execution callback found");
  }

  /**
   * Returns the existing singleton, or else creates it once: API 26 (O) and later get
   * ModernOnTouch, older versions get LegacyOnTouch. Once the instance exists, the context passed
   * to later calls is ignored.
   */
  public static AbstractOnTouch getInstance(Context context) {
    if (instance != null) {
      return instance;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      instance = new ModernOnTouch(context);
    } else {
      instance = new LegacyOnTouch(context);
    }

    logger.warn("creating new OnTouch instance " + instance);
    return instance;
  }

  /**
   * Builds the broadcast PendingIntent used for PendingIntent scans, aimed at OnTouchReceiver with
   * the device-found action. scanSource serves as the request code, so each value gives a distinct
   * PendingIntent, and stopScan must pass the same value to match the scan it started.
   * FLAG_MUTABLE lets the scanner add its results to the intent, and FLAG_UPDATE_CURRENT reuses an
   * existing intent with the same code.
   */
  private PendingIntent createScanIntent(int scanSource) {

    Intent intent =
        new Intent(context, OnTouchReceiver.class)
            .setAction("net.solmedex.ontouch.action.DEVICE_FOUND");

    return PendingIntent.getBroadcast(
        context, scanSource, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
  }

  /**
   * Returns the singleton without creating it, so the result may be null.
   */
  public static OnTouchManager peekInstance() {
    return instance;
  }

  /**
   * This one private file is written by persistState and read back by checkRequirements and
   * initializeNfcFallback.
   */
  private SharedPreferences getPreferences() {
    return context.getSharedPreferences("net.solmedex.ontouch.settings", Context.MODE_PRIVATE);
  }

  /** Observes the lifecycle of the whole app. */
  protected void registerLifecycleObserver() {
    if (lifecycleObserver == null) {
      lifecycleObserver = new OnTouchLifecycleObserver(context);

      ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }
  }

  /**
   * Listens for Bluetooth adapter state changes and ACL disconnects; the null check keeps the
   * receiver from being registered twice.
   */
  protected void registerBluetoothReceiver() {
    if (receiver == null) {
      receiver = new OnTouchReceiver();

      final IntentFilter filter = new IntentFilter();
      filter.addAction(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
      filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
      context.registerReceiver(receiver, filter);
    }
  }

  @Override
  public Set<OnTouchRequirements> getBaseRequirements() {
    // Delegates to the checker; an empty set means no BLE requirement is missing.
    return requirementsChecker.checkBleRequirements(device, context);
  }

  /**
   * Stops the PendingIntent scan for the given code, then the callback scan if one is held. An
   * IllegalStateException from the scanner is logged, not rethrown. If the first stopScan call
   * throws, scanCallback is left set.
   */
  @Override
  protected void stopScan(int scanSource) {

    try {
      logger.warn(
          "stop scanning (with BluetoothLeScannerCompat; scan code = " + scanSource + ")");
      BluetoothLeScannerCompat.getScanner().stopScan(context, createScanIntent(scanSource));

      if (scanCallback != null) {
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        scanCallback = null;
      }
    } catch (IllegalStateException e) {
      logger.error("cannot stop scanning", e);
    }
  }

  /**
   * Replaces the settings and builds the callback first, and only then registers the receiver and
   * observer and refreshes secured objects. If the callback class cannot be instantiated, or fits
   * neither callback interface, adaptCallback throws before anything is registered.
   */
  @Override
  protected void initializeBackend(
      Class<? extends SdkMarker> callbackClass, OnTouchConfiguration configuration) {
    settings = new OnTouchController(configuration);
    settings.setCallbackClass(callbackClass);

    // instantiate the callback class and adapt it
    this.callback =
        adaptCallback(OnTouchRequirementsChecker.createCallback(callbackClass));

    logger.warn("registering onTouch receiver");
    registerBluetoothReceiver();

    logger.warn("registering lifecycle observer");
    registerLifecycleObserver();

    logger.warn("populating secured object cache");
    refreshSecuredObjects();
  }

  @Override
  protected void runOnWorker(Runnable r) {
    // Each threaded call starts a fresh thread, so separate runs have no ordering between them.
    if (threaded) {
      Thread t = new Thread(r);
      t.start();
    } else {
      r.run();
    }
  }

  /**
   * Returns false without scanning when not initialized, when scanning is disabled in the
   * settings, or when the device has no Bluetooth service UUIDs; that last case also requests
   * IDLE. Otherwise it starts a scan and returns true.
   */
  @Override
  protected boolean canStartScan(ScanMode scanMode) {
    if (!initialized) {
      return false;
    }

    if (!settings.isScanEnabled()) {
      return false;
    }

    // A subclass reporting no active scan moves to a new request code, so the next PendingIntent
    // is distinct: a scanSource of 3 becomes 4. ModernOnTouch reports true and keeps its code.
    if (!isScanActive()) scanSource++;

    // This local ScanSettings shadows the settings field for the rest of the method. HIGH_SPEED
    // maps to low-latency scanning and every other mode to low-power, and results are reported at
    // once rather than batched.
    ScanSettings settings =
        new ScanSettings.Builder()
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .setUseHardwareBatchingIfSupported(false)
            .setUseHardwareCallbackTypesIfSupported(true)
            .setUseHardwareFilteringIfSupported(true)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
            .setScanMode(scanMode.equals(ScanMode.HIGH_SPEED) ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER)
            .setReportDelay(0L)
            .build();

    List<ScanFilter> currentFilters = new ArrayList<>();

    Set<UUID> serviceUuids = SdkUtils.getBluetoothServiceUUIDs(device);
    if (serviceUuids.isEmpty()) {
      logger.warn("no service UUIDs found to scan for");
      requestMode(OperationMode.IDLE);
      return false;
    } else {
      for (UUID serviceUuid : serviceUuids) {

        logger.warn("adding scan filter for uuid " + serviceUuid);

        // Each UUID gets its own filter, matched under the fixed mask; an advertisement matching
        // any one filter is reported.
        currentFilters.add(
            new ScanFilter.Builder()
                .setServiceUuid(
                    ParcelUuid.fromString(serviceUuid.toString()),
                    ParcelUuid.fromString("FFFFFFFF-0000-FFFF-FFFF-FFFFFFFFFFFF"))
                .build());
      }
    }

    // The same callback instance is reused across scans so that stopScan can stop it.
    if (scanCallback == null) {
      scanCallback = new OnTouchScanCallback(this, context);
    }

    this.scanMode = scanMode;
    logger.warn(
        "start scanning (with BluetoothLeScannerCompat) using mode "
            + scanMode
            + " (scan code = "
            + scanSource
            + ")");

    // HIGH_SPEED delivers results to scanCallback inside this process; other modes deliver them to
    // OnTouchReceiver through the PendingIntent, which the system can send even when the app
    // process is not running.
    if (scanMode.equals(ScanMode.HIGH_SPEED)) {
      BluetoothLeScannerCompat.getScanner().startScan(currentFilters, settings, scanCallback);
    } else {
      BluetoothLeScannerCompat.getScanner()
          .startScan(currentFilters, settings, context, createScanIntent(scanSource));
    }

    return true;
  }

  @Override
  public Set<OnTouchRequirements> getChannelRequirements() {
    return requirementsChecker.checkNfcRequirements(device, context);
  }

  /**
   * When not yet initialized, rebuilds the controller from saved preferences and initializes with
   * the saved callback class. A missing requirement propagates as
   * MissingOnTouchRequirementException.
   */
  @Override
  protected void checkRequirements() throws MissingOnTouchRequirementException {
    if (!initialized) {

      logger.warn("onTouch is not initialized yet");
      OnTouchController preferences = OnTouchController.fromPreferences(getPreferences());
      initialize(
          SdkForAndroid.getInstance(context),
          preferences.getCallbackClass(),
          preferences);

      logger.warn("initialized onTouch successfully!");
    }
  }

  @Override
  protected void persistState() {
    // Saving here is what lets a later lazy initialization restore the same callback class and
    // configuration.
    settings.saveTo(getPreferences());
  }

  /** Returns the foreground notification from the callback, or null if not initialized. */
  Notification getForegroundNotification() {

    if (!initialized) {
      return null;
    }

    // Callback.getLegacyForegroundNotification returns it as an Object, hence the cast.
    return (Notification) callback.getLegacyForegroundNotification();
  }

  /**
   * Initializes for NFC only, using the saved settings with the channel forced to NFC. Returns
   * true if already initialized or if initialization succeeds, and false when a requirement is
   * missing or the initialized flag is still false afterwards.
   */
  boolean initializeNfcFallback() {
    if (initialized) {
      return true;
    }

    logger.info("Initializing onTouch in fallback mode for NFC only");

    OnTouchController preferences = OnTouchController.fromPreferences(getPreferences());
    preferences.setChannel(OnTouchConfiguration.OnTouchChannel.NFC);
    try {
      initialize(
              SdkForAndroid.getInstance(context),
              preferences.getCallbackClass(),
              preferences);
    } catch (MissingOnTouchRequirementException e) {
      return false;
    }

    if (!initialized) {
      logger.error("initialization succeeded but still reports that it did not succeed");
      return false;
    }

    return true;
  }
}
