/*
 * Finds the views of the locker selection screen once, when the binding is built, and groups them
 * by panel: one binding for the panel shown when a locker is free and one for the panel shown when
 * none is. Every lookup uses !!, so a missing id throws while binding rather than later when the
 * view is used.
 */
package com.dalronor.locker.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dalronor.locker.R

/**
 * The view binding of layout/frag_locker_selection and its two included panels, written by hand as
 * the build has no binding generator.
 */
class FragLockerSelectionBinding private constructor(val root: View) {
    val lockerAvailable = LockerAvailableBinding(root.findViewById(R.id.lockerAvailable)!!)
    val noLockerAvailable = LockerUnavailableBinding(root.findViewById(R.id.noLockerAvailable)!!)

    class LockerAvailableBinding(val root: View) {
        val unitName: TextView = root.findViewById(R.id.unitName)!!
        val giveMeALocker: Button = root.findViewById(R.id.giveMeALocker)!!
        val notTheRightLocker: Button = root.findViewById(R.id.notTheRightLocker)!!
    }

    class LockerUnavailableBinding(val root: View) {
        val tryOtherLockersButton: Button = root.findViewById(R.id.tryOtherLockersButton)!!
    }

    companion object {
        /**
         * Inflates with no parent and without attaching, so root is returned detached from any
         * view hierarchy.
         */
        fun inflate(inflater: LayoutInflater) = FragLockerSelectionBinding(inflater.inflate(R.layout.frag_locker_selection, null, false))
    }
}
