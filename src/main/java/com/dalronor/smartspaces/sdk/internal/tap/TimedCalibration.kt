/*
 * Loosens a signal threshold over time: a self-rescheduling callback bumps a step counter every
 * 200 ms up to 20, get subtracts it from the scaled calibration threshold, and finish stops the
 * steps.
 */
package com.dalronor.smartspaces.sdk.internal.tap

import android.os.Handler
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.util.provider.HandlerProvider

class TimedCalibration(private val started: Long, private val bleCalibration: BleCalibration, handlerProvider: HandlerProvider) {

    private val handler: Handler = handlerProvider.createHandler()

    init {
        handler.postDelayed({ relax() }, RELAX_INTERVAL_MILLIS)
    }

    /**
     * Example: threshold -70 after 5 steps gives -70 × 1.3 − 5 = -96, so a min RSSI of -90 is
     * returned.
     */
    fun get(): Float {
        return Math.max(
            bleCalibration.getThreshold() * RELAX_PERCENTAGE - relax,
            bleCalibration.getMinRssi()
        )
    }

    private var relax: Int = 0

    // Lowers the threshold by one step per interval, rescheduling until the limit is reached
    private fun relax() {
        relax++
        if (relax < RELAX_LIMIT_DB) {
            handler.postDelayed({ relax() }, RELAX_INTERVAL_MILLIS)
        }
    }

    fun finish() {
        handler.removeCallbacksAndMessages(null)
        // started must be wall-clock milliseconds to compare with currentTimeMillis.
        if (System.currentTimeMillis() - started > 500) {
            bleCalibration.relax()
        }
    }

    companion object {
        private const val RELAX_INTERVAL_MILLIS = 200L
        private const val RELAX_PERCENTAGE = 1.3F
        private const val RELAX_LIMIT_DB = 20
    }
}
