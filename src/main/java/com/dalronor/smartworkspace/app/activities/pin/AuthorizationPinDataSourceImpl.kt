/*
 * Stores the PIN's digits as one string under a single key, in the preferences file named
 * authorization_pin that the provider hands out. A missing key reads as no PIN.
 */
package com.dalronor.smartworkspace.app.activities.pin

import com.dalronor.util.provider.SharedPreferenceProvider

/**
 * Keeps the PIN in the encrypted preferences.
 */
class AuthorizationPinDataSourceImpl(sharedPreferenceProvider: SharedPreferenceProvider) : AuthorizationPinDataSource {

    private val preferences = sharedPreferenceProvider.sharedPreferencesCompat("authorization_pin")

    override val pin: Pin?
        get() = preferences.getString(KEY, null)?.let { Pin(it) }

    override fun put(pin: Pin) {
        // apply writes to disk in the background, but reads from the same preferences object see
        // the new value at once.
        preferences.edit().putString(KEY, pin.digits).apply()
    }

    override fun removePin() {
        preferences.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "pin"
    }
}
