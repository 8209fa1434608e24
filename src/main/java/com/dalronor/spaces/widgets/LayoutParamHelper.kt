package com.dalronor.spaces.widgets

import android.view.View
import android.view.ViewGroup

object LayoutParamHelper {

    /**
     * Full width, own height: the parameters of a view made in code. Inflating from XML replaces
     * them with the layout's.
     */
    fun default(view: View) {
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
