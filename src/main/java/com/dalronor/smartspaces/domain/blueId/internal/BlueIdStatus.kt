/*
 * A BlueID opening is either waiting or busy; Busy groups the three running stages, so a single
 * check for Busy covers all of them.
 */
package com.dalronor.smartspaces.domain.blueId.internal

/**
 * The stage of a BlueID opening.
 */
sealed class BlueIdStatus(val description: String) {
    object Waiting : BlueIdStatus("waiting")

    sealed class Busy(description: String) : BlueIdStatus(description) {
        object Opening : Busy("opening")
        object SettingTime : Busy("setting the lock's time")
        object OpeningAgain : Busy("opening again")
    }
}
