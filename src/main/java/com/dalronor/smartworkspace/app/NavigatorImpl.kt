/*
 * Implements the navigator by sending each request through the given controller to a destination
 * from the main navigation graph's generated directions.
 */
package com.dalronor.smartworkspace.app

import androidx.navigation.NavController
import com.dalronor.core.Navigator

class NavigatorImpl : Navigator {
  override fun toLockerFragment(navController: NavController) {
    navController.navigate(MainNavigationDirections.toLockerFragment())
  }

  override fun toSettingsFragment(navController: NavController) {
    navController.navigate(MainNavigationDirections.toSettingsFragment())
  }
}
