/*
 * Binds the container layout to LockerContainerViewModel. The progress view and the selection are
 * switched by the ready flag, the booked-locker line and the Bluetooth error line are each passed
 * to setVisibility with whether their LiveData holds a value, and tapping the booked locker
 * navigates to its booking screen.
 */
package com.dalronor.locker

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.view.setVisibility
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The lockers tab: the Bluetooth state and the user's booked locker above the locker selection,
 * which it holds as a child.
 */
class LockerContainerFragment : Fragment(R.layout.locker_fragment_container) {

    private val viewModel: LockerContainerViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val error = ViewCompat.requireViewById<TextView>(view, R.id.locker_bluetooth_error)
        val progress = ViewCompat.requireViewById<View>(view, R.id.locker_progress)
        val selection = ViewCompat.requireViewById<View>(view, R.id.locker_selection)
        // The observers use viewLifecycleOwner, so they stop when the view is destroyed while the
        // fragment stays on the back stack.
        viewModel.ready.observe(viewLifecycleOwner) { ready ->
            progress.setVisibility(!ready)
            selection.setVisibility(ready)
        }
        val myLocker = ViewCompat.requireViewById<TextView>(view, R.id.locker_my_locker)
        myLocker.setOnClickListener { findNavController().navigate(R.id.to_lockerBookedFragment) }
        viewModel.myLocker.observe(viewLifecycleOwner) { unit ->
            myLocker.text = unit?.let { getString(R.string.locker_booked, it.displayName ?: it.id) }
            myLocker.setVisibility(unit != null)
        }
        viewModel.bluetoothErrorMessage.observe(viewLifecycleOwner) { message ->
            error.text = message
            error.setVisibility(message != null)
        }
    }
}
