package com.dalronor.locker

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.dalronor.locker.error.LockerErrorFragment

/**
 * The global actions of xml/locker_navigation_graph, written by hand as the build has no Safe Args.
 */
class LockerNavigationGraphDirections {
    companion object {
        fun toLockerError(arguments: LockerErrorFragment.Arguments): NavDirections = ToLockerError(arguments)
    }

    private data class ToLockerError(val error: LockerErrorFragment.Arguments) : NavDirections {
        override val actionId: Int get() = R.id.toLockerError

        override val arguments get() = bundleOf(LockerErrorFragment.ARGUMENTS to error)
    }
}
