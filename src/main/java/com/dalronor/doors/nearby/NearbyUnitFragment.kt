/*
 * Shows the nearest door unit (v1) and wires its views to NearbyUnitViewModel. Each LiveData
 * drives one view's visibility or content, while taps on the unit and on the not-the-device text
 * go back to the view model. One-off events navigate to the opening, switch the parent container
 * to favourites, or show a short not-ready message.
 */
package com.dalronor.doors.nearby

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.message.MessagePresenter
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.core.view.animate
import com.dalronor.core.view.setVisibility
import com.dalronor.doors.NearbyContainerFragment
import com.dalronor.doors.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The nearest door (unit, v1); a tap opens it. */
class NearbyUnitFragment : Fragment(R.layout.fragment_nearby_unit) {

    private val viewModel: NearbyUnitViewModel by viewModel()

    private val messagePresenter: MessagePresenter by inject()

    private val animationRepository: AnimationRepository by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val target = ViewCompat.requireViewById<IotUnitImageView>(view, R.id.target)
        val unitName = ViewCompat.requireViewById<TextView>(view, R.id.unitName)
        val waves = ViewCompat.requireViewById<ImageView>(view, R.id.scanningWaves)
        val notTheDevice = ViewCompat.requireViewById<View>(view, R.id.notTheDevice)
        // The unit's state is read once here, not observed, so it stays as it was when the view
        // was created.
        target.state = viewModel.iotUnitState
        target.setOnClickListener { viewModel.onTargetClick() }
        notTheDevice.setOnClickListener { viewModel.onNotTheDeviceYouAreLookingForTextClick() }
        viewModel.nearbyIotUnitLiveData.observe(viewLifecycleOwner) {
            target.iotUnit = it
            unitName.text = it?.displayName
        }
        viewModel.targetVisibilityLiveData.observe(viewLifecycleOwner) { target.setVisibility(it) }
        viewModel.unitNameLabelVisibility.observe(viewLifecycleOwner) { unitName.setVisibility(it) }
        // noDoorsText and emptyView are looked up again on each emission rather than held.
        viewModel.noDoorsTextVisibilityLiveData.observe(viewLifecycleOwner) { ViewCompat.requireViewById<View>(view, R.id.noDoorsText).setVisibility(it) }
        viewModel.emptyViewNoPermissionsVisibilityLiveData.observe(viewLifecycleOwner) { ViewCompat.requireViewById<View>(view, R.id.emptyView).setVisibility(it) }
        viewModel.notTheDeviceYouAreLookingForTextVisibilityLiveData.observe(viewLifecycleOwner) { notTheDevice.setVisibility(it) }
        // The waves animate only while shown and while neither the app nor the system has
        // animations removed; that setting is read again on each emission.
        viewModel.scanningWavesVisibilityLiveData.observe(viewLifecycleOwner) {
            waves.setVisibility(it)
            (waves.drawable as Animatable).animate(it && !animationRepository.removeAnimations())
        }
        viewModel.navigation.observe(viewLifecycleOwner) { event -> event.consume { findNavController().navigate(it) } }
        // The safe cast skips the tab switch when this page is not hosted by
        // NearbyContainerFragment.
        viewModel.changeToFavoriteTab.observe(viewLifecycleOwner) { event -> event.consume { (parentFragment as? NearbyContainerFragment)?.showFavorites() } }
        // The root view only anchors the message.
        viewModel.sdkNotReady.observe(viewLifecycleOwner) { event ->
            event.consume { messagePresenter.show(R.string.doors_not_ready, view.rootView, MessagePresenter.Duration.Short) }
        }
    }
}
