/*
 * Shows the user's bookings from MyBookingsViewModel in a paged list, with an empty-state view, a
 * toast for each error event, and a button to the room selection screen. The adapter gets the view
 * model's remove as its row action, so a row leaves the list only when the view model drops it
 * from the repository behind the paged list.
 */
package com.dalronor.booking.mybookings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedListAdapter
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.booking.BookingRowHolder
import com.dalronor.booking.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The booking tab's first screen: the user's bookings, each with its removal, and the way to book
 * a room.
 */
class MyBookingsFragment : Fragment(R.layout.fragment_my_bookings) {

    private val viewModel: MyBookingsViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter is made for each view. The LiveData observers below hand it the current
        // list when the view is recreated.
        val adapter = BookingAdapter(viewModel::remove)
        ViewCompat.requireViewById<RecyclerView>(view, R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Each new PagedList replaces the adapter's list. The empty view shows whenever the list
        // has no items, which includes the time before a first page has reached the cache.
        viewModel.bookings.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            ViewCompat.requireViewById<View>(view, R.id.empty).isVisible = it.isEmpty()
        }
        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show() }
        }
        ViewCompat.requireViewById<View>(view, R.id.book_room).setOnClickListener {
            findNavController().navigate(R.id.to_roomSelectionFragment)
        }
    }

    private class BookingAdapter(private val remove: (BookingViewItem) -> Unit) :
        PagedListAdapter<BookingViewItem, BookingRowHolder>(object : DiffUtil.ItemCallback<BookingViewItem>() {
            /**
             * Rows are matched by booking id and rebound when any field differs, such as the time
             * text.
             */
            override fun areItemsTheSame(oldItem: BookingViewItem, newItem: BookingViewItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: BookingViewItem, newItem: BookingViewItem) = oldItem == newItem
        }) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BookingRowHolder(parent)

        override fun onBindViewHolder(holder: BookingRowHolder, position: Int) {
            // getItem gives null for a placeholder. Such a row is left as it was last bound.
            val booking = getItem(position) ?: return
            // unitName is nullable, so the unit id stands in for a missing name.
            holder.title.text = booking.unitName ?: booking.unitId
            holder.detail.text = booking.time
            holder.action.setText(R.string.booking_remove)
            holder.action.setOnClickListener { remove(booking) }
        }
    }
}
