/*
 * Drives onTouch scanning before Android O from app and display events. Display-on and foreground
 * events start OnTouchLegacyService and request DEVICE_SCAN, and display-off requests IDLE. The
 * flag set by these events, together with whether the screen is interactive, decides the allowed
 * scan mode. Reporting no active scan makes the base class advance the scan request code on every
 * start.
 */
package net.solmedex.sdk.ontouch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

public class LegacyOnTouch extends AbstractOnTouch {

  private static final Logger logger = LoggerFactory.createLogger(LegacyOnTouch.class);

  LegacyOnTouch(Context context) {
    super(context);
  }

  /**
   * Sets the flag, then scans only while the screen is on, so a start with the screen off waits
   * for DISPLAY_ON.
   */
  private void onStart() {

    setInBackground(true);
    if (isScreenOn()) {
      startDeviceScan();
    }
  }

  private boolean isScreenOn() {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

    // The screen counts as on when no PowerManager is available.
    return powerManager == null || powerManager.isInteractive();
  }

  private void onDisplayOff() {
    requestMode(OperationMode.IDLE);
  }

  private void onDisplayOn() {
    startDeviceScan();
  }

  /**
   * Enables the OnTouchLegacyService component without killing the app, and starts the service
   * before requesting DEVICE_SCAN.
   */
  private void startDeviceScan() {

    ComponentName service =
        new ComponentName(context.getApplicationContext(), OnTouchLegacyService.class);

    PackageManager pm = context.getPackageManager();

    pm.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    context
        .getApplicationContext()
        .startService(new Intent(context.getApplicationContext(), OnTouchLegacyService.class));

    // set operation mode to scan
    requestMode(OperationMode.DEVICE_SCAN);
  }

  @Override
  public void onEvent(OnTouchEvent event) {

    switch (event) {
      case START:
        onStart();
        break;
      case DISPLAY_OFF:
        onDisplayOff();
        break;
      // There is no break here: after setting the flag, this case falls through into DISPLAY_ON
      // and starts scanning.
      case APP_IN_FOREGROUND:
        setInBackground(true);
      case DISPLAY_ON:
        onDisplayOn();
        break;
      case APP_IN_BACKGROUND:
        setInBackground(false);
        onDisplayOn();
        break;
      default:
        super.onEvent(event);
    }
  }

  /**
   * Screen off gives OFF. Otherwise the flag read by isInBackground picks HIGH_SPEED when true and
   * LOW_POWER when false.
   */
  @Override
  protected ScanMode getAllowedScanMode() {

    boolean screenOn = isScreenOn();
    boolean appInForeground = isInBackground();

    logger.warn(
        "scan mode indications: screenOn="
            + screenOn
            + ", appInForeground="
            + appInForeground);

    if (!screenOn) {
      return ScanMode.OFF;
    } else if (appInForeground) {
      return ScanMode.HIGH_SPEED;
    }

    return ScanMode.LOW_POWER;
  }

  @Override
  protected boolean isScanActive() {
    return false;
  }
}
