/*
 * A plain view with no content whose background is a translucent drawable in the primary color,
 * for use as a divider line.
 */
package com.dalronor.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.dalronor.core.AlphaHelper
import com.dalronor.core.R

class DividerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    init {
        // The background is set once, when the view is built.
        background = AlphaHelper.getAlphaDrawable(context, R.color.primary)
    }
}
