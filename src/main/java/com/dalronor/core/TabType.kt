/*
 * Describes a tab: type, icon, destination, start directions and a Context-resolved display name.
 */
package com.dalronor.core

import android.content.Context

import androidx.navigation.NavDirections

interface TabType {
    val type: String
    val drawableResId: Int
    val destinationId: Int
    val startNavDirections: NavDirections
    fun getDisplayName(context: Context): String
}
