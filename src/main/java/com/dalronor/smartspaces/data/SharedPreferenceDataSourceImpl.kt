/*
 * Implements keyed string storage over a SharedPreferences instance. The provider opens it once,
 * at construction, from the given name and encryption flag.
 */
package com.dalronor.smartspaces.data

import android.content.SharedPreferences

import com.dalronor.util.provider.SharedPreferenceProvider

class SharedPreferenceDataSourceImpl(name: String,
                                     sharedPreferenceProvider: SharedPreferenceProvider,
                                     encrypted: Boolean) : SharedPreferenceDataSource {

    private val sharedPreferences = sharedPreferenceProvider.sharedPreferencesCompat(name, encrypted)

    override fun putString(key: String, value: String) {
        // apply() writes to disk asynchronously, but the new value is visible to getString in
        // memory at once.
        sharedPreferences.edit().apply {
            putString(key, value)
        }.apply()
    }

    /**
     * Returns null when the key was never written or has been removed.
     */
    override fun getString(key: String) = sharedPreferences.getString(key, null)

    override fun remove(key: String) {
        sharedPreferences.edit().apply {
            remove(key)
        }.apply()
    }
}
