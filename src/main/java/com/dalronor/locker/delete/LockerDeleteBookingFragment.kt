/*
 * Shows the ending message on the shared status layout and hands each navigation event from the
 * view model to the nav controller through the event's consume.
 */
package com.dalronor.locker.delete

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class LockerDeleteBookingFragment : Fragment(R.layout.locker_fragment_status) {

    private val viewModel: LockerDeleteBookingViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Unlike the ended and error screens, this one leaves locker_progress and locker_done as
        // the layout declares them.
        ViewCompat.requireViewById<TextView>(view, R.id.locker_message).setText(R.string.locker_ending)
        viewModel.navigation.observe(viewLifecycleOwner) { event -> event.consume { findNavController().navigate(it) } }
    }
}
