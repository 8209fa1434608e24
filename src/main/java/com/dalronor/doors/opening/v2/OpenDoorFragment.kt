/*
 * Shows a door-opening screen driven by one access point id. The fragment builds its view model
 * with the accessPointId argument and hosts a ComposeView. That view collects the view model's
 * state flow and passes each value to OpenDoorView. OpenDoorView picks one composable per state: a
 * spinner while initializing, an error label when the access point is not found, the access point
 * while opening, and a tinted result screen for success or failure.
 */
package com.dalronor.doors.opening.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.dalronor.doors.R
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State.AccessPointNotAvailable
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State.Failed
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State.Initializing
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State.Opening
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State.Success
import com.dalronor.doors.screen.AccessPointView
import com.dalronor.doors.screen.AccessPointViewState
import com.dalronor.doors.screen.DisplayAccessPoint
import com.google.accompanist.appcompattheme.AppCompatTheme
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** The opening of an access point (v2), from the argument accessPointId. */
class OpenDoorFragment : Fragment() {

    /**
     * The parameter lambda runs only when the view model is first created. requireArguments throws
     * if the fragment has no arguments, and !! throws if accessPointId is absent, so a missing id
     * fails at once and never reaches the view model.
     */
    private val viewModel: OpenDoorViewModel by viewModel { parametersOf(requireArguments().getString("accessPointId")!!) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // collectAsState starts from the StateFlow's current value and recomposes on
                    // each new one. Collecting here is also what starts the view model's lazily
                    // shared flow.
                    OpenDoorView(viewModel.openDoorStateFlow.collectAsState().value)
                }
            }
        }
}

@Composable
fun OpenDoorView(openingState: State) {
    // Each of the five State subclasses has a branch. The two objects are matched with ==. The
    // three classes are matched with is, which smart-casts openingState so its accessPointView can
    // be read.
    when {
        openingState == Initializing -> InitializingOpenDoorView()
        openingState == AccessPointNotAvailable -> AccessPointNotAvailableView()
        openingState is Opening -> {
            DisplayAccessPoint(openingState.accessPointView, AccessPointViewState.Opening)
        }
        openingState is Success -> OpenDoorResultView(true, openingState.accessPointView)
        openingState is Failed -> OpenDoorResultView(false, openingState.accessPointView)
    }
}

@Composable
fun InitializingOpenDoorView() {
    // fillMaxSize already covers fillMaxHeight. The "progress" test tag lets UI tests find the
    // spinner.
    Box(
        modifier = Modifier.fillMaxHeight().fillMaxSize().testTag("progress"),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

@Composable
fun AccessPointNotAvailableView() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The label has no horizontal padding; its 64dp vertical padding adds to the Box's 32dp,
        // so the text sits well below the top edge.
        Text(
            text = stringResource(id = R.string.label_locker_error),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 64.dp),
            fontSize = 24.sp,
        )
    }
}

@Composable
fun OpenDoorResultView(opened: Boolean, accessPointView: AccessPointView) {
    // The Box and the Column below are siblings with no parent in this function, so the caller's
    // layout places them. Because alpha comes before background in the chain, the success or error
    // colour is drawn at 20% opacity. For example, opened = false gives a faint error tint tagged
    // "state-background".
    Box(
        modifier =
        Modifier
            .fillMaxHeight()
            .fillMaxSize()
            .alpha(0.2f)
            .background(
                color = if (opened) {
                    colorResource(id = R.color.success)
                } else {
                    colorResource(id = R.color.error)
                },
            )
            .testTag("state-background"),
    )
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only a failure gets an explanatory message above the access point; a success shows the
        // access point alone.
        if (!opened) {
            Text(
                text = stringResource(id = R.string.label_door_opening_failed),
                modifier = Modifier.padding(32.dp).align(Alignment.CenterHorizontally),
                color = colorResource(id = R.color.primary),
            )
        }

        // The same opened flag picks both the backdrop colour and the access point's result state,
        // so the two always agree.
        DisplayAccessPoint(
            accessPointView = accessPointView,
            state = if (opened) {
                AccessPointViewState.Result.Success
            } else {
                AccessPointViewState.Result.Error
            },
        )
    }
}
