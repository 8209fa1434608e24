/*
 * One v1 favourites row: a unit, whether it is a favourite, and its star description.
 */
package com.dalronor.doors.favorites

import com.dalronor.smartspaces.sdk.model.IotUnit

data class FavoritesUnit(
    val iotUnit: IotUnit,
    val isFavorite: Boolean,
    val contentDescription: CharSequence?
)
