/*
 * One v2 favourites row: an access point's id, name and icon, with its nearness and favourite
 * flags.
 */
package com.dalronor.doors.favorites.v2

import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

data class FavoriteViewItem(
    val id: String,
    val name: String,
    val iconType: AccessPoint.IconType,
    val isNearby: Boolean,
    val isFavorite: Boolean,
)
