/*
 * Builds the accessibility text for a unit's favourite star, naming the action that a tap will
 * take.
 */
package com.dalronor.doors

import android.content.Context
import com.dalronor.smartspaces.sdk.model.IotUnit

/** Describes a unit's favourite star by what a tap on it does. */
interface UnitFavoriteButtonContentDescriptionFactory {
    fun create(iotUnit: IotUnit, isFavorite: Boolean): CharSequence
}

class AndroidUnitContentDescriptionFactory(private val context: Context) : UnitFavoriteButtonContentDescriptionFactory {
    /**
     * A favourite gets the remove text and any other unit the add text; the unit's id stands in
     * where displayName is null.
     */
    override fun create(iotUnit: IotUnit, isFavorite: Boolean): CharSequence = context.getString(
        if (isFavorite) R.string.content_description_remove_unit_from_favorites else R.string.content_description_add_unit_to_favorites,
        iotUnit.displayName ?: iotUnit.id
    )
}
