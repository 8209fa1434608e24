/*
 * Declares keyed string storage: write, read back as nullable, and remove.
 */
package com.dalronor.smartspaces.data

interface SharedPreferenceDataSource {
    fun putString(key: String, value: String)
    fun getString(key: String): String?
    fun remove(key: String)
}
