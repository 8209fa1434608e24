/*
 * Finds which device features, settings and permissions onTouch lacks and returns them as a set of
 * OnTouchRequirements. The BLE check covers the Bluetooth adapter, location services, location
 * permissions by Android version, Bluetooth runtime permissions from Android 12 on, and SDK
 * initialization. The NFC check covers the NFC adapter, host card emulation, the NFC permission
 * and SDK initialization. createCallback builds the callback instance that AbstractOnTouch then
 * adapts.
 */
package net.solmedex.sdk.ontouch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.ontouch.OnTouchRequirements;
import net.solmedex.sdk.internal.SdkMarker;

@SuppressLint("MissingPermission")
@SuppressWarnings("checkstyle:linelength")
public class OnTouchRequirementsChecker {

  private static final Logger logger = LoggerFactory.createLogger(OnTouchRequirementsChecker.class);

  /**
   * Creates the callback through its no-argument constructor. Returns null for a null class or
   * when instantiation fails, logging the error in that case.
   */
  static SdkMarker createCallback(
      Class<? extends SdkMarker> callbackClass) {
    if (callbackClass != null) {

      try {
        return callbackClass.newInstance();
      } catch (NullPointerException e) {
        logger.warn("failed to get onTouch callback", e);
      } catch (IllegalAccessException | InstantiationException e) {
        logger.warn("failed to get callback class", e);
      }
    }
    return null;
  }

  /**
   * Each failed check adds its own value, so several can be reported at once; an empty result
   * means nothing is missing.
   */
  public Set<OnTouchRequirements> checkBleRequirements(
      BlueIDMobileDevice device, Context context) {

    int sdkInt = Build.VERSION.SDK_INT;

    logger.warn("get missing BLE requirements for onTouch, current Android version: " + sdkInt);

    Set<OnTouchRequirements> missingRequirements = new HashSet<>();

    logger.warn("check bluetooth exists and is enabled");
    BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // BLUETOOTH_MISSING covers no manager, no adapter or no BLE feature; only an adapter that
    // exists can be reported as disabled.
    if (bluetoothManager != null
        && bluetoothManager.getAdapter() != null
        && context
            .getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

      if (!bluetoothManager.getAdapter().isEnabled()) {
        missingRequirements.add(OnTouchRequirements.BLUETOOTH_DISABLED);
      }
    } else {
      missingRequirements.add(OnTouchRequirements.BLUETOOTH_MISSING);
    }


    // Check if location services are enabled on Marshmallow+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      logger.warn("check location manager exists");
      LocationManager locationManager =
              (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

      // From Android 9 on, the overall location switch decides. Earlier, either the network or the
      // GPS provider being enabled is enough: on Android 8 with GPS off and network on, nothing is
      // added.
      if (locationManager == null) {
        missingRequirements.add(OnTouchRequirements.LOCATION_MANAGER_MISSING);
      } else if (sdkInt >= Build.VERSION_CODES.P) {
        logger.warn("check if location is enabled");
        if (!locationManager.isLocationEnabled()) {
          missingRequirements.add(OnTouchRequirements.LOCATION_SERVICE_DISABLED);
        }
      } else {
        logger.warn("check either network or gps provider is enabled");
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

          missingRequirements.add(OnTouchRequirements.LOCATION_SERVICE_DISABLED);
        }
      }
    }

    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are checked from Android 12 on
    if (sdkInt >= Build.VERSION_CODES.S) {
      boolean scanGranted =
              context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_SCAN)
                      == PackageManager.PERMISSION_GRANTED;

      boolean connectGranted =
              context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                      == PackageManager.PERMISSION_GRANTED;

      if (!scanGranted) {
        missingRequirements.add(OnTouchRequirements.BLUETOOTH_SCAN);
      }

      if (!connectGranted) {
        missingRequirements.add(OnTouchRequirements.BLUETOOTH_CONNECT);
      }
    }

    boolean fineLocationGranted =
        context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;

    boolean coarseLocationGranted =
        context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;

    logger.warn(
        "location permissions: fine="
            + fineLocationGranted
            + ", coarse="
            + coarseLocationGranted);

    // below Android 10 either location permission is enough, Android 10 and 11 need fine
    // location, from Android 12 on no location permission is required
    boolean locationMissing;
    // Example: on API 29 with only coarse location granted, the fine location value is added,
    // while on API 27 the same grants pass. Below API 29 the single value stands for the lack of
    // both permissions.
    if (sdkInt < Build.VERSION_CODES.Q) {
      locationMissing = !fineLocationGranted && !coarseLocationGranted;
    } else if (sdkInt < Build.VERSION_CODES.S) {
      locationMissing = !fineLocationGranted;
    } else {
      locationMissing = false;
    }
    if (locationMissing) {
      missingRequirements.add(OnTouchRequirements.PERMISSION_ACCESS_FINE_LOCATION_REQUIRED);
    }

    logger.warn("check if ID SDK is initialized");

    // Both checks end with this test, which needs a non-null device.
    if (!device.isInitialized()) {
      missingRequirements.add(OnTouchRequirements.BLUEID_NOT_INITIALIZED);
    }
    logger.warn("list of missing BLE requirements: " + missingRequirements);
    return missingRequirements;
  }

  public Set<OnTouchRequirements> checkNfcRequirements(
      BlueIDMobileDevice device, Context context) {
    logger.warn(
        "get missing NFC requirements for onTouch, current Android version: "
            + Build.VERSION.SDK_INT);

    Set<OnTouchRequirements> missingRequirements = new HashSet<>();

    logger.warn("check nfc exists and is enabled");
    NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);

    // NFC_MISSING means there is no manager or no adapter. NFC_DISABLED is reported only when an
    // adapter exists but is off.
    if (nfcManager != null && nfcManager.getDefaultAdapter() != null) {
      if (!nfcManager.getDefaultAdapter().isEnabled()) {
        missingRequirements.add(OnTouchRequirements.NFC_DISABLED);
      }
    } else {
      missingRequirements.add(OnTouchRequirements.NFC_MISSING);
    }

    // Host card emulation is checked on its own, so a device can report both NFC_MISSING and
    // HCE_UNSUPPORTED.
    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
      missingRequirements.add(OnTouchRequirements.HCE_UNSUPPORTED);
    }

    boolean nfcGranted =
            context.checkCallingOrSelfPermission(Manifest.permission.NFC) == PackageManager.PERMISSION_GRANTED;


    logger.warn(
            "NFC permissions: nfc="
                    + nfcGranted);

    if (!nfcGranted) {
      missingRequirements.add(OnTouchRequirements.PERMISSION_NFC_REQUIRED);
    }

    logger.warn("check if ID SDK is initialized");

    if (!device.isInitialized()) {
      missingRequirements.add(OnTouchRequirements.BLUEID_NOT_INITIALIZED);
    }
    logger.warn("list of missing NFC requirements: " + missingRequirements);
    return missingRequirements;
  }
}
