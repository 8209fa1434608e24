package graphics

import androidx.annotation.ColorInt

object ColorHelper {

    /** The colour with its alpha (0-255) replaced. */
    @ColorInt
    fun withAlpha(@ColorInt color: Int, alpha: Int): Int = (color and 0xFFFFFF) or (alpha shl 24)
}
