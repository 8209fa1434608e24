/*
 * Works out how many fixed-width items fit across a share of the screen width.
 */
package com.dalronor.core.view

import android.content.res.Resources

import androidx.annotation.DimenRes

import kotlin.math.max

object SpanCountHelper {

    fun getSpanCount(resources: Resources, @DimenRes itemWidthRes: Int, factor: Float = 1f, minSpanCount: Int = 1): Int {
        val horizontalScreenSize = resources.displayMetrics.widthPixels
        val horizontalSize = (horizontalScreenSize * factor).toInt()
        val itemWidth = resources.getDimensionPixelSize(itemWidthRes)
        // Integer division drops the remainder: 1080 px with factor 0.5 gives 540, and 540 / 200 =
        // 2 columns. The result is never below minSpanCount.
        return max(minSpanCount, horizontalSize / itemWidth)
    }
}
