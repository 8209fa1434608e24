/*
 * Decides whether the app should show its own PIN entry, and manages the stored PIN through the
 * data source. usePinInput follows the build's pin configuration, and Unprotected asks for the PIN
 * only when the device has no secure lock. Comparing, registering, saving and deleting all
 * delegate to the data source.
 */
package com.dalronor.smartworkspace.app.activities.pin

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.ContentResolver
import android.os.Build
import android.provider.Settings

import com.dalronor.core.BuildConfiguration
import com.dalronor.core.PinConfiguration

class PinInput constructor(private val keyguardManager: KeyguardManager,
                           private val contentResolver: ContentResolver,
                           private val buildConfiguration: BuildConfiguration,
                           private val authorizationPinDataSource: AuthorizationPinDataSource) {

    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    private fun isDeviceSecured() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyguardManager.isDeviceSecure
            } else {
                isPatternEnabled() || isPassOrPinEnabled(keyguardManager)
            }

    @Suppress("DEPRECATION")
    private fun isPassOrPinEnabled(keyguardManager: KeyguardManager) =
            keyguardManager.isKeyguardSecure

    fun comparePin(other: Pin, callback: (Boolean) -> Unit) {
        val original = authorizationPinDataSource.pin
        // With no stored PIN, the callback always gets false, and it runs synchronously.
        callback(original != null && original == other)
    }

    fun deletePin() {
        authorizationPinDataSource.removePin()
    }

    @Suppress("DEPRECATION")
    internal fun isPatternEnabled() =
            Settings.System.getInt(contentResolver, Settings.Secure.LOCK_PATTERN_ENABLED, 0) == 1

    fun isRegistered() = authorizationPinDataSource.pin != null

    fun saveNewPin(newPin: Pin) {
        authorizationPinDataSource.put(newPin)
    }

    fun usePinInput(): Boolean {
        return when (buildConfiguration.pinConfiguration) {
            PinConfiguration.Always -> true
            PinConfiguration.Never -> false
            PinConfiguration.Unprotected -> !isDeviceSecured()
        }
    }
}
