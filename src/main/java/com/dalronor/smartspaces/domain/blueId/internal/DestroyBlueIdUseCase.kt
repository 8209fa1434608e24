package com.dalronor.smartspaces.domain.blueId.internal

/**
 * Removes BlueID's data from the device after a logout.
 */
internal interface DestroyBlueIdUseCase {
    fun executeAsync()
}
