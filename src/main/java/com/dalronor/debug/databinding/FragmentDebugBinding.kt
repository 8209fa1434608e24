package com.dalronor.debug.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalronor.debug.R

/**
 * The view binding of layout/fragment_debug, written by hand as the build has no binding generator.
 */
class FragmentDebugBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
    val firebaseDeviceToken: TextView = root.findViewById(R.id.firebaseDeviceToken)!!

    companion object {
        fun inflate(inflater: LayoutInflater) = FragmentDebugBinding(inflater.inflate(R.layout.fragment_debug, null, false))
    }
}
