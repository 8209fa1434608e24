/*
 * Forwards results from the scanner library to OnTouchReceiver.processScanResults, using the
 * manager and context given at construction. Batches are passed on as they are, and single results
 * are wrapped in a one-element list. Scan failures are only logged at debug level and are not
 * retried.
 */
package net.solmedex.sdk.ontouch;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class OnTouchScanCallback extends ScanCallback {
    private static final Logger logger = LoggerFactory.createLogger(OnTouchScanCallback.class);

    private OnTouchManager controller;
    private Context context;

    public OnTouchScanCallback(OnTouchManager controller, Context context) {
        this.controller = controller;
        this.context = context;
    }


    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // This takes the same path as broadcast-delivered results, including the per-id 100 ms
        // throttle and the one-second age check.
        OnTouchReceiver.processScanResults(context, results, controller);
    }

    @Override
    public void onScanFailed(int errorCode) {
        switch(errorCode) {
            case SCAN_FAILED_ALREADY_STARTED:
                logger.debug("Fails to start scan as BLE scan with the same settings is already started by the app.");
                break;
            case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                logger.debug("Fails to start scan as app cannot be registered.");
                break;
            case SCAN_FAILED_FEATURE_UNSUPPORTED:
                logger.debug("Fails to start power optimized scan as this feature is not supported.");
                break;
            case SCAN_FAILED_INTERNAL_ERROR:
                logger.debug("Fails to start scan due an internal error");
                break;
            default:
                // Any code not matched above is logged with its raw value.
                logger.debug("scan failed with error "+errorCode);

        }

    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
            OnTouchReceiver.processScanResults(context,Collections.singletonList(result), controller);
    }
}
