/*
 * Converts between a percent from 0 to 100 and a linear range from minValue to maxValue, clamping
 * in both directions.
 */
package com.dalronor.core

import kotlin.math.max
import kotlin.math.min

data class Scale(
    val minValue: Float,
    val maxValue: Float,
) {

    /**
     * Step per percent; a range of 10 to 30 gives 0.2 and constant 10, so toScaled(50) is 20.
     */
    private val angle = (maxValue - minValue) / 100

    private val constant = maxValue - 100 * angle

    fun toPercent(scaled: Float): Int {
        return Math.max(min((scaled - constant) / angle, 100F), 0F).toInt()
    }

    fun toScaled(unscaled: Int): Float {
        return max(
            min(
                (unscaled * angle + constant).toInt().toFloat(),
                maxValue
            ), minValue
        )
    }

    companion object {
        private val default = Scale(
            minValue = 0F,
            maxValue = 100F,
        )
    }

}
