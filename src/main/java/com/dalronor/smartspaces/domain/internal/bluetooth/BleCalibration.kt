package com.dalronor.smartspaces.domain.internal.bluetooth

import android.content.Context

/** The RSSI a device must reach to count as close; it relaxes each time a tap needed longer. */
interface BleCalibration {
    fun getThreshold(): Float

    fun getMinRssi(): Float

    fun relax()
}

class BleCalibrationImpl private constructor(private val context: Context) : BleCalibration {
    private val store get() = context.getSharedPreferences("ble_calibration", Context.MODE_PRIVATE)

    override fun getThreshold() = store.getFloat(THRESHOLD, DEFAULT_THRESHOLD)

    override fun getMinRssi() = MIN_RSSI

    /** One dB lower, down to the [MIN_RSSI]. */
    override fun relax() {
        store.edit().putFloat(THRESHOLD, maxOf(getThreshold() - 1, MIN_RSSI)).apply()
    }

    companion object {
        private const val THRESHOLD = "threshold"
        private const val DEFAULT_THRESHOLD = -50f
        private const val MIN_RSSI = -90f

        fun build(context: Context): BleCalibration = BleCalibrationImpl(context.applicationContext)
    }
}
