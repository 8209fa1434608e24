/*
 * Holds whether the remove-animations switch is shown and checked.
 */
package com.dalronor.smartworkspace.app.screens.settings

data class RemoveAnimationsState(
    val showSwitch: Boolean,
    val checked: Boolean
)
