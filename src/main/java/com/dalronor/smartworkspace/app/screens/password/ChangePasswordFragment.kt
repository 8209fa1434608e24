/*
 * Binds the change-password form to its view model. Each field pushes its full text after every
 * edit, and the submit button starts the change. The view model's LiveData drives the button's
 * enabled state and the progress indicator. Errors, keyboard hiding and success arrive as events
 * that the fragment consumes, and after a success the screen shows a toast and goes back.
 */
package com.dalronor.smartworkspace.app.screens.password

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.getSystemService
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import de.spardab.hallobloko.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The form to change the password: the current one, the new one and its confirmation.
 */
class ChangePasswordFragment : Fragment(R.layout.fragment_change_password) {

    private val viewModel: ChangePasswordViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every edit sends the whole field content, so the view model always holds the current
        // value of each of the three fields.
        view.findViewById<EditText>(R.id.currentPassword)!!.doAfterTextChanged { viewModel.setCurrentPassword(it.toString()) }
        view.findViewById<EditText>(R.id.newPassword)!!.doAfterTextChanged { viewModel.setNewPassword(it.toString()) }
        view.findViewById<EditText>(R.id.newPasswordConfirmation)!!.doAfterTextChanged { viewModel.setNewPasswordConfirmation(it.toString()) }
        val button = view.findViewById<View>(R.id.changePasswordSubmit)!!
        val error = view.findViewById<TextView>(R.id.changePasswordError)!!
        val progress = view.findViewById<View>(R.id.progress)!!
        button.setOnClickListener {
            // Clears the shown error before a new attempt, so only the latest failure is visible.
            error.visibility = View.GONE
            viewModel.changePassword()
        }
        viewModel.isPasswordChangeButtonEnabled.observe(viewLifecycleOwner) { button.isEnabled = it }
        viewModel.progressIndicatorVisibility.observe(viewLifecycleOwner) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        // The error text stays visible until the next submit hides it.
        viewModel.errorMessage.observe(viewLifecycleOwner) { event ->
            event.consume {
                error.text = it
                error.visibility = View.VISIBLE
            }
        }
        viewModel.onHideKeyboard.observe(viewLifecycleOwner) { event ->
            event.consume { requireContext().getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(view.windowToken, 0) }
        }
        viewModel.onPasswordChangeSuccessful.observe(viewLifecycleOwner) { event ->
            event.consume {
                // The toast is created from the context and outlives this fragment, so it stays
                // visible after navigateUp leaves the screen.
                Toast.makeText(requireContext(), R.string.change_password_done, Toast.LENGTH_SHORT).show()
                findNavController().navigateUp()
            }
        }
    }
}
