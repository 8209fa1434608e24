/*
 * Shows which locker group is being booked while LockerCreateBookingViewModel makes the booking,
 * and follows each navigation event the view model sends.
 */
package com.dalronor.locker.create

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.R
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LockerCreateBookingFragment : Fragment(R.layout.locker_fragment_status) {

    /**
     * Both values come from the bundle that LockerContainerFragmentDirections builds. A missing
     * lockerGroupSelection throws, while iotUnit may be null.
     */
    private val viewModel: LockerCreateBookingViewModel by viewModel {
        parametersOf(requireArguments().getParcelable<LockerGroupSelection>("lockerGroupSelection")!!, requireArguments().getParcelable<IotUnit>("iotUnit"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val group = viewModel.lockerGroupSelection
        // The group id stands in when the group has no name.
        ViewCompat.requireViewById<TextView>(view, R.id.locker_message).text = getString(R.string.locker_booking, group.name ?: group.id)
        viewModel.navigation.observe(viewLifecycleOwner) { event -> event.consume { findNavController().navigate(it) } }
    }
}
