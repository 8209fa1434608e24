package com.dalronor.booking

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the booking screens' lists: a title, a detail line, and the row's action.
 */
internal class BookingRowHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_booking_row, parent, false)) {

    val title: TextView = ViewCompat.requireViewById(itemView, R.id.title)
    val detail: TextView = ViewCompat.requireViewById(itemView, R.id.detail)
    val action: Button = ViewCompat.requireViewById(itemView, R.id.action)
}
