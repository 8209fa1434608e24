package com.dalronor.doors

import android.os.VibrationEffect
import android.os.Vibrator

/** A short vibration when an opening has ended. */
class Feedback(private val vibrator: Vibrator) {
    fun vibrate() = vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
}
