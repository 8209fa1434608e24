/*
 * Rebuilds a column of buttons, one per group, each time the group list changes. It shows the
 * Bluetooth message only while that message is non-null. A tap stores the group id in an
 * activity-scoped result holder under USER_SELECTION and pops back. The screen below can then read
 * the id through the same activity's ViewModelProvider.
 */
package com.dalronor.locker.selection

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dalronor.core.view.ViewModelResultHolder
import com.dalronor.core.view.setVisibility
import com.dalronor.locker.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The user's locker groups; the one picked goes back to the locker selection as its user selection.
 */
class LockerGroupSelectionFragment : Fragment(R.layout.locker_fragment_groups) {

    private val viewModel: LockerGroupSelectionViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = ViewCompat.requireViewById<LinearLayout>(view, R.id.locker_groups)
        val message = ViewCompat.requireViewById<TextView>(view, R.id.locker_message)
        viewModel.groups.observe(viewLifecycleOwner) { groups ->
            list.removeAllViews()
            groups.forEach { group ->
                list.addView(Button(requireContext()).apply {
                    // A group without a display name shows its id.
                    text = group.name ?: group.id
                    setOnClickListener {
                        // Scoped to the activity, so the holder outlives this fragment and is
                        // shared with the screen that reads the result.
                        ViewModelProvider(requireActivity())[ViewModelResultHolder::class.java].setResult(USER_SELECTION, group.id)
                        findNavController().popBackStack()
                    }
                })
            }
        }
        viewModel.bluetoothErrorMessage.observe(viewLifecycleOwner) {
            message.text = it
            message.setVisibility(it != null)
        }
    }

    companion object {
        /** The result slot the locker selection reads. */
        const val USER_SELECTION = "locker_user_selection"
    }
}
