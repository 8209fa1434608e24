/*
 * Navigation to the settings and locker screens through a supplied NavController.
 */
package com.dalronor.core

import androidx.navigation.NavController

interface Navigator {
    fun toSettingsFragment(navController: NavController)
    fun toLockerFragment(navController: NavController)
}
