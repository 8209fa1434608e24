/*
 * Shows the opening of one unit (v1) by observing OpenUnitViewModel, which is built with the
 * openable or unit id from the arguments. The view model's LiveData set the header background,
 * progress, waves, unit image and name, message and opening animation, and the fragment only
 * mirrors them. It vibrates when the state reaches success or failure, and pops itself off the
 * back stack when told to.
 */
package com.dalronor.doors.opening

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.core.view.animate
import com.dalronor.core.view.setVisibility
import com.dalronor.doors.Feedback
import com.dalronor.doors.R
import com.dalronor.smartspaces.sdk.model.Openable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** The opening of a unit (v1), with its progress and result; it leaves when the opening has ended. */
class OpenUnitFragment : Fragment(R.layout.fragment_open_unit) {

    /**
     * The keys match those bundled by DoorsNavigationGraphDirections.toOpenDoorFragment. Either
     * value may be null, since that action carries the openable or else the unit id.
     */
    private val viewModel: OpenUnitViewModel by viewModel {
        parametersOf(requireArguments().getParcelable<Openable>("openable"), requireArguments().getString("unitId"))
    }

    private val feedback: Feedback by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val target = ViewCompat.requireViewById<IotUnitImageView>(view, R.id.target)
        val unitName = ViewCompat.requireViewById<TextView>(view, R.id.unitName)
        val waves = ViewCompat.requireViewById<ImageView>(view, R.id.waves)
        val message = ViewCompat.requireViewById<TextView>(view, R.id.openingMessage)
        val animation = ViewCompat.requireViewById<ImageView>(view, R.id.openingAnimation)
        // The background is set on the whole fragment view, not on a child.
        viewModel.headerContainerBackgroundLiveData.observe(viewLifecycleOwner) { view.background = it }
        viewModel.progressBarVisibilityLiveData.observe(viewLifecycleOwner) { ViewCompat.requireViewById<View>(view, R.id.progressBar).setVisibility(it) }
        viewModel.wavesVisibleLiveData.observe(viewLifecycleOwner) {
            waves.setVisibility(it)
            (waves.drawable as Animatable).animate(it)
        }
        viewModel.iotUnitLiveData.observe(viewLifecycleOwner) { target.iotUnit = it }
        viewModel.iotUnitStateLiveData.observe(viewLifecycleOwner) { target.state = it }
        viewModel.targetVisibilityLiveData.observe(viewLifecycleOwner) { target.setVisibility(it) }
        viewModel.unitNameLabelVisibilityLiveData.observe(viewLifecycleOwner) { unitName.setVisibility(it) }
        viewModel.unitNameLabelTextLiveData.observe(viewLifecycleOwner) { unitName.setText(it) }
        viewModel.openingMessageVisibilityLiveData.observe(viewLifecycleOwner) { message.setVisibility(it) }
        // A null message in the event leaves the shown text unchanged.
        viewModel.errorMessage.observe(viewLifecycleOwner) { event -> event.consume { it?.let { text -> message.setText(text) } } }
        // A null imageRes clears the image, and the safe cast then skips animating, as it does for
        // a drawable that is not Animatable.
        viewModel.animationStateLiveData.observe(viewLifecycleOwner) { state ->
            animation.setImageDrawable(state.imageRes?.let { ContextCompat.getDrawable(view.context, it) })
            (animation.drawable as? Animatable)?.animate(state.animate)
        }
        // Only the two end states vibrate; every other state passes silently.
        viewModel.stateLiveData.observe(viewLifecycleOwner) {
            if (it == OpenUnitViewModel.State.OpeningSuccess || it == OpenUnitViewModel.State.OpeningFailed) feedback.vibrate()
        }
        // False leaves the fragment in place; true pops it off the navigation back stack.
        viewModel.shouldPopBackStack.observe(viewLifecycleOwner) { if (it) findNavController().popBackStack() }
    }
}
