package com.dalronor.smartworkspace.app.activities.login.internal

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalronor.core.BuildConfiguration
import de.spardab.hallobloko.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The login screen of LoginType.Internal, in the main graph.
 */
class UsernameLoginFragment : Fragment(R.layout.fragment_login_username) {

    private val buildConfiguration: BuildConfiguration by inject()

    // The activity's: the login's result must reach the push-token registration after the status
    // turned Ready and the main screen replaced this fragment.
    private val viewModel: UsernameViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val username = view.findViewById<EditText>(R.id.username)!!
        val password = view.findViewById<EditText>(R.id.password)!!
        val error = view.findViewById<TextView>(R.id.loginError)!!
        val progress = view.findViewById<View>(R.id.progress)!!
        // Test builds name a test user; other builds leave the fields empty.
        if (savedInstanceState == null && buildConfiguration.testUser.isNotBlank()) {
            username.setText(buildConfiguration.testUser)
            password.setText(buildConfiguration.testPassword)
        }
        view.findViewById<View>(R.id.loginButton)!!.setOnClickListener {
            viewModel.login(username.text.toString(), password.text.toString())
        }
        viewModel.showProgress.observe(viewLifecycleOwner) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.error.observe(viewLifecycleOwner) {
            error.visibility = if (it == null) View.GONE else View.VISIBLE
            if (it != null) error.setText(it)
        }
    }
}
