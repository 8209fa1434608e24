package com.dalronor.core

import com.dalronor.smartspaces.sdk.UnitController

/**
 * Handed to the door and locker view models to report Bluetooth problems.
 */
interface BluetoothError {
    /** What the user is told for the units' status, or null where Bluetooth is no problem. */
    fun message(status: UnitController.Status?): String?
}
