/*
 * Hand-written view binding for one favourite unit row: it inflates the row layout and looks up
 * the star check box, the name and the unit image once.
 */
package com.dalronor.doors.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.R

/**
 * The view binding of layout/item_favorite_unit, written by hand as the build has no binding
 * generator.
 */
class ItemFavoriteUnitBinding private constructor(val root: View) {
    val favoriteStar: CheckBox = root.findViewById(R.id.favoriteStar)!!
    val displayName: TextView = root.findViewById(R.id.displayName)!!
    val image: IotUnitImageView = root.findViewById(R.id.image)!!

    companion object {
        /**
         * With attachToParent true, inflate returns the parent, so root and the lookups would work
         * on the parent rather than on the row.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) =
            ItemFavoriteUnitBinding(inflater.inflate(R.layout.item_favorite_unit, parent, attachToParent))
    }
}
