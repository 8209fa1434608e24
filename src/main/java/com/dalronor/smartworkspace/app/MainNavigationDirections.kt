/*
 * Builds navigation directions, without arguments, for the global actions to the locker and
 * settings destinations.
 */
package com.dalronor.smartworkspace.app

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.spardab.hallobloko.R

/**
 * The global actions of navigation/main_navigation, usable from any destination.
 */
class MainNavigationDirections {
    /**
     * These functions are called through the class, with no instance.
     */
    companion object {
        fun toLockerFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_lockerFragment)

        fun toSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_settingsFragment)
    }
}
