/*
 * Lists the main screen's feature tabs as TabType constants. Each one carries its type key, icon,
 * graph destination, the action that opens it and its label resource. from turns a configured
 * comma-separated string into tabs.
 */
package com.dalronor.smartworkspace.app.tabs

import android.content.Context
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalronor.core.TabType
import de.spardab.hallobloko.R

/**
 * A feature's navigation graph as a tab of the main screen.
 */
enum class FeatureTab(
    override val type: String,
    override val drawableResId: Int,
    override val destinationId: Int,
    private val actionId: Int,
    private val nameResId: Int
) : TabType {
    DOORS("doors", R.drawable.ic_tab_doors, R.id.doors_navigation_graph, R.id.to_doors, R.string.tab_doors),
    BOOKING("booking", R.drawable.ic_tab_booking, R.id.booking_navigation_graph, R.id.to_booking, R.string.tab_booking),
    SPACES("spaces", R.drawable.ic_tab_spaces, R.id.spaces_navigation, R.id.to_spaces, R.string.tab_spaces),
    LOCKER("locker", R.drawable.ic_locker, R.id.lockerFragment, R.id.to_lockerFragment, R.string.tab_locker);

    /**
     * Builds a new argument-less directions object from the tab's action id on each read.
     */
    override val startNavDirections: NavDirections get() = ActionOnlyNavDirections(actionId)

    override fun getDisplayName(context: Context): String = context.getString(nameResId)

    companion object {
        /** The tabs named in a comma-separated list of types, in its order. */
        fun from(types: String): List<TabType> = types.split(",").mapNotNull { type -> values().firstOrNull { it.type == type.trim() } }
    }
}
