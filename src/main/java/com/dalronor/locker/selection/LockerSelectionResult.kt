/*
 * Pairs a chosen locker group with the elapsed time selected for it.
 */
package com.dalronor.locker.selection

import com.dalronor.libs.time.ElapsedTime
import com.dalronor.locker.LockerGroupSelection

data class LockerSelectionResult(
    val selectedTime: ElapsedTime,
    val group: LockerGroupSelection
)
