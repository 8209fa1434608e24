/*
 * Shows the opening of the unit passed as "iotUnit". While opened is false, the message says the
 * locker is opening and the progress is visible. Once opened is true, the message says it is open
 * and done takes the progress's place. Navigation events from the view model, such as the move to
 * the error screen, go to the nav controller.
 */
package com.dalronor.locker.opening

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.view.setVisibility
import com.dalronor.locker.R
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LockerOpeningFragment : Fragment(R.layout.locker_fragment_status) {

    /**
     * The unit from the arguments becomes the view model's parameter; a missing argument throws
     * the first time viewModel is used.
     */
    private val viewModel: LockerOpeningViewModel by viewModel { parametersOf(requireArguments().getParcelable<IotUnit>("iotUnit")!!) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val message = ViewCompat.requireViewById<TextView>(view, R.id.locker_message)
        val progress = ViewCompat.requireViewById<View>(view, R.id.locker_progress)
        val done = ViewCompat.requireViewById<View>(view, R.id.locker_done)
        // Computed once per view, falling back to the id when the unit has no display name.
        val name = viewModel.iotUnit.displayName ?: viewModel.iotUnit.id
        // The listener is set up front, but the button only becomes visible once the observer
        // below sees opened as true.
        done.setOnClickListener { findNavController().popBackStack() }
        viewModel.opened.observe(viewLifecycleOwner) { opened ->
            message.text = getString(if (opened) R.string.locker_opened else R.string.locker_opening, name)
            progress.setVisibility(!opened)
            done.setVisibility(opened)
        }
        viewModel.navigation.observe(viewLifecycleOwner) { event -> event.consume { findNavController().navigate(it) } }
    }
}
