/*
 * Reuses the status layout for a failure screen. The progress is hidden, and the message comes
 * from a view model built with the failure kind read from the arguments. The text is observed
 * rather than set once, because the view model can replace it while the screen is shown. Done
 * returns to the locker container.
 */
package com.dalronor.locker.error

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * What went wrong with a locker; done leads back to the lockers.
 */
class LockerErrorFragment : Fragment(R.layout.locker_fragment_status) {

    /** What failed, with its message. */
    enum class Arguments(val messageResId: Int) {
        Create(R.string.locker_error_create),
        Open(R.string.locker_error_open),
        Delete(R.string.locker_error_delete)
    }

    private val viewModel: LockerErrorViewModel by viewModel {
        // The ARGUMENTS entry must hold one of the Arguments values; a missing entry makes the
        // cast throw the first time the view model is used.
        parametersOf(requireArguments().getSerializable(ARGUMENTS) as Arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.requireViewById<View>(view, R.id.locker_progress).visibility = View.GONE
        val message = ViewCompat.requireViewById<TextView>(view, R.id.locker_message)
        viewModel.message.observe(viewLifecycleOwner) { message.setText(it) }
        ViewCompat.requireViewById<View>(view, R.id.locker_done).apply {
            visibility = View.VISIBLE
            // Pops every screen above lockerContainerFragment; with false, the container itself
            // stays on the stack.
            setOnClickListener { findNavController().popBackStack(R.id.lockerContainerFragment, false) }
        }
    }

    companion object {
        const val ARGUMENTS = "arguments"
    }
}
