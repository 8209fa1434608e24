package com.dalronor.smartworkspace.app.activities.main

import com.dalronor.core.BuildConfiguration
import com.dalronor.core.LoginType
import de.spardab.hallobloko.R

/**
 * The main graph's start destination for each screen: the username login, the first tab, or the
 * blank destination under the login and PIN activities.
 */
class NavGraphProvider(private val buildConfiguration: BuildConfiguration) {

    fun startDestination(screen: SingleViewModel.Screen): Int = when {
        screen == SingleViewModel.Screen.Login(LoginType.Internal) -> R.id.usernameLoginFragment
        screen == SingleViewModel.Screen.Tabs -> buildConfiguration.tabs.firstOrNull()?.destinationId ?: R.id.blankFragment
        else -> R.id.blankFragment
    }
}
