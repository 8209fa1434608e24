/*
 * Drives onTouch scanning on Android O and later from app lifecycle events. Background and
 * foreground events flip the flag read by isInBackground, and request DEVICE_SCAN only when that
 * flag changed and the manager is initialized. START requests a scan whenever the manager is
 * initialized. The flag alone chooses between HIGH_SPEED and LOW_POWER, and reporting an active
 * scan keeps the base class on one scan request code.
 */
package net.solmedex.sdk.ontouch;

import android.annotation.SuppressLint;
import android.content.Context;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

@SuppressLint("NewApi")
public class ModernOnTouch extends AbstractOnTouch {

  private static final Logger logger = LoggerFactory.createLogger(ModernOnTouch.class);

  ModernOnTouch(Context context) {
    super(context);
  }

  /**
   * The flag is updated even while not initialized, so a repeated event after initialization sees
   * no change and requests nothing.
   */
  private void onAppBackground() {

    boolean stateChanged = false;
    // switched from foreground to background, device scan activated
    if (isInBackground()) {
      setInBackground(false);
      stateChanged = true;

      logger.warn("switched to background!");
    }

    if (isNotInitialized()) {
      return;
    }

    if (stateChanged) {
      requestMode(OperationMode.DEVICE_SCAN);
    }
  }

  private void onAppForeground() {

    boolean stateChanged = false;

    if (!isInBackground()) {
      setInBackground(true);
      stateChanged = true;

      logger.warn("switched to foreground!");
    }

    if (isNotInitialized()) {
      logger.warn("not initialized!");
      return;
    }

    if (stateChanged) {
      requestMode(OperationMode.DEVICE_SCAN);
    }
  }

  private void onAppStart() {

    if (isNotInitialized()) {
      logger.warn("not initialized!");
      return;
    }

    logger.warn("app start called");
    requestMode(OperationMode.DEVICE_SCAN);
  }

  @Override
  public void onEvent(OnTouchEvent event) {
    switch (event) {
      case APP_IN_BACKGROUND:
        onAppBackground();
        break;
      case APP_IN_FOREGROUND:
        onAppForeground();
        break;
      case START:
        onAppStart();
        break;
      default:
        super.onEvent(event);
        break;
    }
  }

  @Override
  protected ScanMode getAllowedScanMode() {

    logger.warn(this + " allowed scan mode: appInForeground=" + isInBackground());

    if (isInBackground()) {
      return ScanMode.HIGH_SPEED;
    } else {
      return ScanMode.LOW_POWER;
    }
  }

  @Override
  protected boolean isScanActive() {
    return true;
  }
}
