/*
 * Supplies named SharedPreferences, requesting the encrypted variant unless callers pass false.
 */
package com.dalronor.util.provider

import android.content.SharedPreferences

interface SharedPreferenceProvider {
    fun sharedPreferencesCompat(name: String, encrypted: Boolean = true): SharedPreferences
}
