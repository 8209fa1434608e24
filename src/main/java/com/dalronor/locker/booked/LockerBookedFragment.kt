/*
 * Shows the running locker booking from LockerBookedViewModel and lets the user either open the
 * locker or end the booking, by navigating to those screens.
 */
package com.dalronor.locker.booked

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The booked locker, to open or to end its booking.
 */
class LockerBookedFragment : Fragment(R.layout.locker_fragment_booked) {

    private val viewModel: LockerBookedViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val message = ViewCompat.requireViewById<TextView>(view, R.id.locker_message)
        val open = ViewCompat.requireViewById<View>(view, R.id.locker_open)
        val end = ViewCompat.requireViewById<View>(view, R.id.locker_end_booking)
        viewModel.booking.observe(viewLifecycleOwner) { booking ->
            val unit = booking?.iotUnit
            // The name falls back to the unit id.
            message.text = unit?.let { getString(R.string.locker_booked, it.displayName ?: it.id) }
            // Both buttons are disabled while there is no booking.
            open.isEnabled = unit != null
            end.isEnabled = unit != null
            // The listeners are set again on each change, so the opening screen always gets the
            // current unit as its iotUnit argument.
            open.setOnClickListener { findNavController().navigate(R.id.to_lockerOpeningFragment, bundleOf("iotUnit" to unit)) }
            end.setOnClickListener { findNavController().navigate(R.id.to_lockerDeleteBookingFragment) }
        }
    }
}
