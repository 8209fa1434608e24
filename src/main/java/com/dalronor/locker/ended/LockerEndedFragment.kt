/*
 * Reuses the shared status layout for a finished booking: it hides the progress indicator, names
 * the unit in the message and shows the done button, which pops one entry off the back stack.
 */
package com.dalronor.locker.ended

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.R
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * The booking of the locker has ended; done leads back to the lockers.
 */
class LockerEndedFragment : Fragment(R.layout.locker_fragment_status) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Requires an IotUnit under "iotUnit"; if it is missing, the !! throws when the view is
        // created.
        val unit = requireArguments().getParcelable<IotUnit>("iotUnit")!!
        ViewCompat.requireViewById<View>(view, R.id.locker_progress).visibility = View.GONE
        // Falls back to the unit's id when it has no display name.
        ViewCompat.requireViewById<TextView>(view, R.id.locker_message).text = getString(R.string.locker_ended, unit.displayName ?: unit.id)
        ViewCompat.requireViewById<View>(view, R.id.locker_done).apply {
            visibility = View.VISIBLE
            setOnClickListener { findNavController().popBackStack() }
        }
    }
}
