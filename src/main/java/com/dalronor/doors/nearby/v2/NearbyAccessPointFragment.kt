/*
 * Hosts the nearby access point Compose screen in a fragment wired to an injected view model. The
 * screen renders the view model's state, starting from Scanning, and forwards access point clicks
 * back. Navigation actions return through a LiveData observed on the view lifecycle. The scanning
 * drawable handed up by the screen is kept in a field so that onStart and onStop can resume or
 * halt it. Every start is suppressed when the animation repository asks to remove animations.
 */
package com.dalronor.doors.nearby.v2

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.view.animate
import org.koin.android.ext.android.inject

internal class NearbyAccessPointFragment : Fragment() {

    private val animationRepository: AnimationRepository by inject()

    internal val nearbyAccessPointViewModel: NearbyAccessPointViewModel by inject()

    /**
     * Set by the NearbyScreen callback, which may run after onStart: the waves start there too.
     */
    private var scanningAnimatable: Animatable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with viewLifecycleOwner so the observer is tied to the view. Each event goes
        // through consume, and Navigate actions are sent to the NavController.
        nearbyAccessPointViewModel.action.observe(viewLifecycleOwner) { event ->
            event.consume { action ->
                when (action) {
                    is NearbyAccessPointViewModel.Action.Navigate ->
                        findNavController().navigate(action.navDirections)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            AppCompatTheme {
                NearbyScreen(
                    nearbyAccessPointViewModel.state.collectAsState(NearbyAccessPointViewModel.State.Scanning).value,
                    { nearbyAccessPointViewModel.onAccessPointViewClicked(it) },
                    { drawable: Animatable ->
                        scanningAnimatable = drawable
                        // The callback can arrive before or after onStart. It therefore passes
                        // true only when the lifecycle is already STARTED and animations are not
                        // removed; otherwise onStart starts the animation.
                        drawable.animate(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !animationRepository.removeAnimations())
                    }
                )
            }
        }
        return composeView
    }

    override fun onStart() {
        super.onStart()
        scanningAnimatable?.animate(!animationRepository.removeAnimations())
    }

    override fun onStop() {
        super.onStop()
        // Always passes false, so the waves halt whenever the fragment stops.
        scanningAnimatable?.animate(false)
    }
}
