package com.dalronor.doors.favorites

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the favourites list showing an item of type T through the binding B. */
abstract class FavoriteListViewHolder<T, B>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}
