/*
 * Keeps the favourite door ids in a private shared preferences file and mirrors them in a
 * StateFlow that the list view models combine with their doors. toggle writes both, so collectors
 * see the change at once.
 */
package com.dalronor.doors.favorites

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The ids of the user's favourite doors (units or access points), kept across starts. */
class FavoritesHelper(context: Context) {

    private val preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

    /**
     * A missing set reads as empty, and toSet copies it so that the set SharedPreferences returns
     * is never changed.
     */
    private val _favorites = MutableStateFlow(preferences.getStringSet(KEY, null).orEmpty().toSet())
    val favorites: StateFlow<Set<String>> = _favorites

    fun toggle(id: String) {
        // Adds or removes the id: with {a}, toggling a gives {} and toggling b gives {a, b}.
        val updated = _favorites.value.let { if (id in it) it - id else it + id }
        preferences.edit().putStringSet(KEY, updated).apply()
        _favorites.value = updated
    }

    private companion object {
        const val KEY = "ids"
    }
}
