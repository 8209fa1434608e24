/*
 * Binds one favorites row: a star toggle that shows and changes favorite status, a clickable row,
 * and a name and image styled by whether the unit is nearby. Colors are resolved once per holder,
 * and each bind call reassigns listeners and values for the recycled row.
 */
package com.dalronor.doors.favorites

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.R
import com.dalronor.doors.databinding.ItemFavoriteUnitBinding
import com.dalronor.smartspaces.sdk.model.IotUnit

class FavoritesItemHolder(
    private val parent: ViewGroup,
    val binding: ItemFavoriteUnitBinding,
    private val onItemClick: ((IotUnit) -> Unit)?,
    private val onFavoritesClick: ((IotUnit) -> Unit)?
) : FavoriteListViewHolder<FavoritesUnit, ItemFavoriteUnitBinding>(binding.root) {
    private val secondaryColor = ContextCompat.getColor(parent.context, R.color.secondary)
    private val tertiaryColor = ContextCompat.getColor(parent.context, R.color.tertiary)

    override fun bind(favoritesUnit: FavoritesUnit) = with(binding) {
        // Clearing the old listener first stops the isChecked assignment from firing the previous
        // unit's callback when a row is reused.
        favoriteStar.setOnCheckedChangeListener(null)
        favoriteStar.isChecked = favoritesUnit.isFavorite
        if (onFavoritesClick != null) {
            favoriteStar.setOnCheckedChangeListener { _, _ -> onFavoritesClick(favoritesUnit.iotUnit) }
        }
        if (onItemClick != null) {
            root.setOnClickListener { onItemClick(favoritesUnit.iotUnit) }
        }
        displayName.text = favoritesUnit.iotUnit.displayName
        // Nearby units get the tertiary color and the Default image state. All others get the
        // secondary color and Disabled.
        displayName.setTextColor(if (favoritesUnit.iotUnit.isNearby()) tertiaryColor else secondaryColor)
        favoriteStar.contentDescription = favoritesUnit.contentDescription
        image.state =
            if (favoritesUnit.iotUnit.isNearby()) IotUnitImageView.State.Default else IotUnitImageView.State.Disabled
        image.iotUnit = favoritesUnit.iotUnit
    }
}
