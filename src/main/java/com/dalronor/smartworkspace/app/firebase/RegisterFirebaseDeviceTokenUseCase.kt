package com.dalronor.smartworkspace.app.firebase

/**
 * Sends the push token to the backend for the user who has just logged in.
 */
interface RegisterFirebaseDeviceTokenUseCase {
    fun execute()
}
