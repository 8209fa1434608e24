package com.dalronor.util.provider

import android.content.Context
import android.content.SharedPreferences

/**
 * An encrypted name opens [EncryptedPreferences] over the private file of that name; any other a
 * plain private preferences file.
 */
class SharedPreferenceProviderImpl(
    private val context: Context,
    @Suppress("unused") buildVersionProvider: BuildVersionProvider
) : SharedPreferenceProvider {

    override fun sharedPreferencesCompat(name: String, encrypted: Boolean): SharedPreferences =
        if (encrypted) EncryptedPreferences(context, name) else context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
