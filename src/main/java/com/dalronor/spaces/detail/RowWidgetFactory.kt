/*
 * Builds one device row. The device kind is resolved once and passed to the icon factory, while
 * the status and quick-action factories each map the device on their own. A missing name falls
 * back to a localized placeholder, and isLoading is taken as given from the caller.
 */
package com.dalronor.spaces.detail

import android.content.res.Resources
import androidx.annotation.DrawableRes
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R

/**
 * A device's row in its space: icon, name, status and quick action, which is loading while its
 * change runs.
 */
class RowWidget(
    val id: String,
    val name: String,
    val identifier: IotDeviceIdentifier,
    @DrawableRes val icon: Int,
    val status: Status,
    val quickAction: QuickAction?,
    val isLoading: Boolean
)

class RowWidgetFactory(
    private val resources: Resources,
    private val iconFactory: IotDeviceIconFactory,
    private val statusFactory: StatusFactory,
    private val quickActionFactory: QuickActionFactory
) {

    fun create(device: IotDevice, isLoading: Boolean): RowWidget {
        val identifier = IotDeviceIdentifier.of(device)
        // The identifier is kept on the row so the details screen can be opened with it without
        // deriving it again.
        return RowWidget(
            device.id,
            device.name ?: resources.getString(R.string.spaces_unnamed_device),
            identifier,
            iconFactory.icon(identifier),
            statusFactory.create(device),
            quickActionFactory.create(device),
            isLoading
        )
    }
}
