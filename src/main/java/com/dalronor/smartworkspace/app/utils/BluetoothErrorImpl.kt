package com.dalronor.smartworkspace.app.utils

import android.content.res.Resources
import com.dalronor.core.BluetoothError
import com.dalronor.smartspaces.sdk.UnitController
import de.spardab.hallobloko.R

/**
 * Handed to the door and locker view models; its members come with the screens that call them.
 */
class BluetoothErrorImpl(private val resources: Resources) : BluetoothError {
    override fun message(status: UnitController.Status?): String? =
        if (status == UnitController.Status.BluetoothDisabled) resources.getString(R.string.locker_bluetooth_off) else null
}
