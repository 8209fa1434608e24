/*
 * Builds navigation actions from the settings screen. Each factory wraps a fixed action id, with
 * no arguments, to the change-password or debug destination.
 */
package com.dalronor.smartworkspace.app.screens.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.spardab.hallobloko.R

class SettingsFragmentDirections {
    companion object {
        fun toChangePasswordFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_changePasswordFragment)

        fun toDebugFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_DebugFragment)
    }
}
