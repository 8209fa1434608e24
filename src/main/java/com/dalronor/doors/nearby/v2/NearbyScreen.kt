/*
 * Renders the nearby-doors screen in one constraint layout. Depending on the view model state, the
 * found access point or a scanning message is centered in a shared slot. A hint appears below that
 * slot after a delay, and an animated waves image is centered over the whole layout. The waves
 * drawable is passed to the caller through scanningAnimatable, and nothing here starts or stops
 * it.
 */
package com.dalronor.doors.nearby.v2

import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimatedVectorDrawable
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import com.dalronor.doors.R
import com.dalronor.doors.nearby.v2.NearbyAccessPointViewModel.State
import com.dalronor.doors.screen.AccessPointView
import com.dalronor.doors.screen.DisplayAccessPoint
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

@Composable
fun NearbyScreen(
    state: State,
    onClick: (AccessPointView) -> Unit,
    scanningAnimatable: (Animatable) -> Unit = { },
) {
    ConstraintLayout {
        // Three references: the central content slot, the hint below it, and the waves overlay.
        val (accessPoint, notRightOne, scan) = createRefs()

        // Whichever branch of the when renders uses this one modifier, so both states occupy the
        // same centered slot that the hint anchors to.
        val modifier = Modifier.constrainAs(accessPoint) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }

        when (state) {
            is State.Nearby -> DisplayAccessPoint(
                accessPointView = state.accessPointView,
                modifier = modifier,
                onClick = onClick
            )
            // Other states emit nothing into the accessPoint slot.
            State.Scanning -> ShowScanningForAccessPoints(modifier = modifier)
            else -> Unit
        }

        ShowNotTheRightOne(
            modifier = Modifier.constrainAs(notRightOne) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(accessPoint.bottom)
            }
        )

        // The factory runs when the view is created, not on each recomposition, so
        // scanningAnimatable is called once per created view.
        AndroidView(
            factory = { context ->
                ImageView(context).apply {
                    // The cast requires R.drawable.waves to load as an AnimatedVectorDrawable; any
                    // other drawable throws ClassCastException at view creation.
                    val animation = AppCompatResources.getDrawable(context, R.drawable.waves) as AnimatedVectorDrawable
                    setImageDrawable(animation)
                    scanningAnimatable(animation)
                }
            },
            modifier = Modifier.constrainAs(scan) {
                // These are the same constraints as the content slot, so the waves are centered on
                // the parent over that content.
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            }
        )
    }
}

@Composable
private fun ShowNotTheRightOne(modifier: Modifier = Modifier) {
    // shownAt is never reassigned, so the effect key stays the same. The ten-second wait starts
    // over only when this composable leaves and re-enters composition, which also resets visible
    // to false.
    val shownAt by remember { mutableStateOf(System.currentTimeMillis()) }
    var visible by remember { mutableStateOf(false) }
    // Shows the hint after ten seconds, restarted whenever the remembered timestamp changes
    LaunchedEffect(shownAt) {
        delay(10.seconds)
        visible = true
    }
    // Always laid out in its slot (the constraint layout places only what its own content emits),
    // drawn once visible.
    Text(
        stringResource(R.string.label_didnt_find_the_device),
        modifier = modifier.alpha(if (visible) 1f else 0f),
        color = colorResource(R.color.interaction),
        fontSize = 22.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun ShowScanningForAccessPoints(modifier: Modifier = Modifier) {
    Text(
        stringResource(R.string.label_no_doors_closeby),
        modifier = modifier.testTag("no-nearby-text"),
        color = colorResource(R.color.onPrimary),
        fontSize = 30.sp,
        textAlign = TextAlign.Center
    )
}
