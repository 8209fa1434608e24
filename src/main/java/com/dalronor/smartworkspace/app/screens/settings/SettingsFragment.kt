/*
 * Wires the settings screen to its view model. Most rows go through show, which binds an optional
 * visibility LiveData and an optional text LiveData to one TextView. Clicks either go to the view
 * model or act here directly: they navigate, open a mail app, or start the web view. Results such
 * as links to open, toasts and clearing the back stack come back as events the fragment consumes.
 */
package com.dalronor.smartworkspace.app.screens.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.screen.webview.WebViewFragment
import de.spardab.hallobloko.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The settings screen: the user, change password, feedback, the build's links, the version (ten
 * taps turn on debug mode), the debug screen, remove animations and logout.
 */
class SettingsFragment : Fragment(R.layout.fragment_settings) {

    private val buildConfiguration: BuildConfiguration by inject()

    private val viewModel: SettingsViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fetched once, so every listener below uses the controller of this view.
        val navController = findNavController()
        show(view, R.id.settingsUsername, viewModel.showUsername, viewModel.username)
        show(view, R.id.settingsEmail, viewModel.showEmail, viewModel.email)
        show(view, R.id.link1, viewModel.showLinkText1, viewModel.linkText1)
        show(view, R.id.link2, viewModel.showLinkText2, viewModel.linkText2)
        show(view, R.id.link3, viewModel.showLinkText3, viewModel.linkText3)
        show(view, R.id.changePasswordButton, viewModel.showChangePassword)
        show(view, R.id.feedbackButton, viewModel.showFeedback)
        show(view, R.id.debugButton, viewModel.showDebugButtonLiveData)
        // The version has no visibility source, so it keeps the visibility set in the layout and
        // only its text is bound.
        show(view, R.id.versionName, null, viewModel.versionName)

        view.findViewById<View>(R.id.link1)!!.setOnClickListener { viewModel.onLink1Clicked() }
        view.findViewById<View>(R.id.link2)!!.setOnClickListener { viewModel.onLink2Clicked() }
        view.findViewById<View>(R.id.link3)!!.setOnClickListener { viewModel.onLink3Clicked() }
        // Each tap is reported; the view model decides when enough taps have turned on debug mode.
        view.findViewById<View>(R.id.versionName)!!.setOnClickListener { viewModel.requestDebugMode() }
        view.findViewById<View>(R.id.changePasswordButton)!!.setOnClickListener {
            navController.navigate(SettingsFragmentDirections.toChangePasswordFragment())
        }
        view.findViewById<View>(R.id.debugButton)!!.setOnClickListener { navController.navigate(SettingsFragmentDirections.toDebugFragment()) }
        view.findViewById<View>(R.id.feedbackButton)!!.setOnClickListener {
            // ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses,
            // prefilled with the build's feedback address.
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${buildConfiguration.feedbackEmail}")))
        }
        view.findViewById<View>(R.id.logoutButton)!!.setOnClickListener { viewModel.logout() }

        val removeAnimations = view.findViewById<Switch>(R.id.removeAnimationsSwitch)!!
        // Each state sets both the switch's visibility and its checked value.
        viewModel.removeAnimationsLiveData.observe(viewLifecycleOwner) { state ->
            removeAnimations.visibility = if (state.showSwitch) View.VISIBLE else View.GONE
            // The listener is detached while isChecked is set, so the programmatic change is not
            // reported back to the view model as a user toggle. It is attached again right after.
            removeAnimations.setOnCheckedChangeListener(null)
            removeAnimations.isChecked = state.checked
            removeAnimations.setOnCheckedChangeListener { _, isChecked -> viewModel.onRemoveAnimationsSwitchChanged(isChecked) }
        }
        viewModel.showLink.observe(viewLifecycleOwner) { event ->
            event.consume { navController.navigate(R.id.to_webViewFragment, bundleOf(WebViewFragment.URL to it)) }
        }
        viewModel.showMessageLiveData.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
        // The main screen shows the login once logged out; the settings leave the back stack.
        viewModel.clearNavigation.observe(viewLifecycleOwner) { event ->
            event.consume { navController.popBackStack(R.id.settingsFragment, true) }
        }
    }

    /**
     * Binds one TextView. Passing null for visible or text leaves that aspect untouched. text
     * accepts LiveData of any String subtype and sets null as-is.
     */
    private fun show(view: View, id: Int, visible: LiveData<Boolean>?, text: LiveData<out String?>? = null) {
        val textView = view.findViewById<TextView>(id)!!
        // true maps to VISIBLE and false to GONE, so hidden rows take no space.
        visible?.observe(viewLifecycleOwner) { textView.visibility = if (it) View.VISIBLE else View.GONE }
        text?.observe(viewLifecycleOwner) { textView.text = it }
    }
}
