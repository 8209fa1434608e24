package com.dalronor.util.provider

import android.content.Context
import android.content.SharedPreferences

/**
 * encrypted is not honoured: the build has no EncryptedSharedPreferences and AndroidKeyStore is
 * missing under Robolectric, so every name opens a plain private preferences file. The
 * buildVersionProvider would pick the encrypted variant (API 23+) once one exists.
 */
class SharedPreferenceProviderImpl(
    private val context: Context,
    @Suppress("unused") buildVersionProvider: BuildVersionProvider
) : SharedPreferenceProvider {

    override fun sharedPreferencesCompat(name: String, encrypted: Boolean): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
