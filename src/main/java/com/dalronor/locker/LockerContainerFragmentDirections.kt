package com.dalronor.locker

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * The actions of the container destination, written by hand as the build has no Safe Args.
 */
class LockerContainerFragmentDirections {
    companion object {
        fun toLockerCreateBookingFragment(lockerGroupSelection: LockerGroupSelection, iotUnit: IotUnit?): NavDirections =
            ToLockerCreateBookingFragment(lockerGroupSelection, iotUnit)
    }

    private data class ToLockerCreateBookingFragment(val lockerGroupSelection: LockerGroupSelection, val iotUnit: IotUnit?) : NavDirections {
        override val actionId: Int get() = R.id.toLockerCreateBookingFragment

        override val arguments get() = bundleOf("lockerGroupSelection" to lockerGroupSelection, "iotUnit" to iotUnit)
    }
}
