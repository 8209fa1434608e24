/*
 * Gives a color resource, or a drawable of it, a fixed alpha byte.
 */
package com.dalronor.core

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object AlphaHelper {
    fun getAlphaColor(context: Context, @ColorRes resId: Int): Int {
        // 51 shl 24 is 0x33000000, so a resource color with alpha 0 comes out with alpha 0x33.
        return (alphaValue shl 24) + ContextCompat.getColor(context, resId)
    }

    fun getAlphaDrawable(context: Context, @ColorRes resId: Int): Drawable {
        return ColorDrawable(getAlphaColor(context, resId))
    }

    val alphaValue: Int
        get() = 51
}
