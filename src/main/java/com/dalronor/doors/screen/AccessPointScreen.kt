/*
 * Renders one access point as a 240 dp square tappable tile, with an icon behind the point's name.
 * The public overload picks a drawable from the view state and icon type, then hands it to the
 * private overload. The private overload stacks the image, the auto-sized name and an optional
 * slot, and reports taps with the same view object it was given.
 */
package com.dalronor.doors.screen

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.padding
import com.dalronor.core.compose.text.AutoSizeText
import com.dalronor.doors.R
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

@Composable
fun DisplayAccessPoint(
    accessPointView: AccessPointView,
    state: AccessPointViewState = AccessPointViewState.Default,
    modifier: Modifier = Modifier,
    onClick: (AccessPointView) -> Unit = {},
) {
    // Opening reuses the Default artwork, and Unknown falls back to the cylinder images; for
    // example, Result.Error with AccessHub yields icontype_access_hub_fail. Because this when is
    // used as an expression over a sealed class, adding a new state fails to compile until it gets
    // a branch here.
    val iconTypeResId = when (state) {
        AccessPointViewState.Default, AccessPointViewState.Opening -> when (accessPointView.iconType) {
            AccessPoint.IconType.Cylinder, AccessPoint.IconType.Unknown -> R.drawable.icontype_cylinder
            AccessPoint.IconType.AccessHub -> R.drawable.icontype_access_hub
        }
        AccessPointViewState.Result.Success -> when (accessPointView.iconType) {
            AccessPoint.IconType.Cylinder, AccessPoint.IconType.Unknown -> R.drawable.icontype_cylinder_success
            AccessPoint.IconType.AccessHub -> R.drawable.icontype_access_hub_success
        }
        AccessPointViewState.Result.Error -> when (accessPointView.iconType) {
            AccessPoint.IconType.Cylinder, AccessPoint.IconType.Unknown -> R.drawable.icontype_cylinder_fail
            AccessPoint.IconType.AccessHub -> R.drawable.icontype_access_hub_fail
        }
    }

    DisplayAccessPoint(
        view = accessPointView,
        iconTypeResId = iconTypeResId,
        modifier = modifier,
        onClick = onClick,
        animationSlot = {
            if (state is AccessPointViewState.Opening) {
            }
        }
    )
}

/**
 * Takes an already resolved drawable id, so it knows nothing about view states.
 */
@Composable
private fun DisplayAccessPoint(
    view: AccessPointView,
    @DrawableRes iconTypeResId: Int,
    modifier: Modifier = Modifier,
    onClick: (AccessPointView) -> Unit = {},
    animationSlot: @Composable () -> Unit = {},
) {
    // Box draws its children in order, so later children paint over earlier ones; the click
    // handler returns the exact view passed in.
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .size(240.dp)
            .clickable(
                onClick = { onClick(view) }
            )
            .testTag("access-point-view")
    ) {
        // The icon type is formatted into the description string through its string form.
        Image(
            painter = painterResource(id = iconTypeResId),
            contentDescription = stringResource(
                R.string.content_description_hardware_type,
                view.iconType
            ),
            modifier = Modifier
                .testTag("access-point-image")
        )
        // The padding leaves a 160 by 80 dp area inside the 240 dp tile, so the name shrinks to
        // fit within that and at most three lines.
        AutoSizeText(
            text = view.name,
            color = colorResource(R.color.onPrimary),
            textAlign = TextAlign.Center,
            maxLines = 3,
            modifier = Modifier
                .size(240.dp)
                .padding(horizontal = 40.dp, vertical = 80.dp)
        )
        // Invoked last so anything it draws sits above both the icon and the name.
        animationSlot()
    }
}
