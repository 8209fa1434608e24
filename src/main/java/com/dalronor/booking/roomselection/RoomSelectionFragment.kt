/*
 * Lists the bookable rooms from RoomSelectionViewModel, each marked free or busy until a time,
 * with the nearby room marked and first. Choosing a room navigates to RoomScheduleFragment with
 * the room's id, its name and today's date under the keys that fragment reads. Load errors show as
 * toasts.
 */
package com.dalronor.booking.roomselection

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.booking.BookingRowHolder
import com.dalronor.booking.R
import com.dalronor.booking.roomschedule.RoomScheduleFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.threeten.bp.LocalDate

/**
 * The rooms the user can book; choosing one opens its schedule for today.
 */
class RoomSelectionFragment : Fragment(R.layout.fragment_booking_list) {

    private val viewModel: RoomSelectionViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The date is taken at the moment of the tap, as the device's local date in ISO form.
        // RoomScheduleFragment parses it back with LocalDate.parse.
        val adapter = RoomAdapter { room ->
            findNavController().navigate(
                R.id.to_roomScheduleFragment,
                bundleOf(RoomScheduleFragment.UNIT_ID to room.id, RoomScheduleFragment.UNIT_NAME to room.name, RoomScheduleFragment.DATE to LocalDate.now().toString())
            )
        }
        ViewCompat.requireViewById<RecyclerView>(view, R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        viewModel.rooms.observe(viewLifecycleOwner, adapter::submitList)
        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
        }
    }

    private class RoomAdapter(private val choose: (RoomSelectionViewModel.Room) -> Unit) :
        ListAdapter<RoomSelectionViewModel.Room, BookingRowHolder>(object : DiffUtil.ItemCallback<RoomSelectionViewModel.Room>() {
            /**
             * Rooms are matched by id. When the nearby room changes, only the rows whose flag
             * flipped are rebound.
             */
            override fun areItemsTheSame(oldItem: RoomSelectionViewModel.Room, newItem: RoomSelectionViewModel.Room) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: RoomSelectionViewModel.Room, newItem: RoomSelectionViewModel.Room) = oldItem == newItem
        }) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BookingRowHolder(parent)

        override fun onBindViewHolder(holder: BookingRowHolder, position: Int) {
            val room = getItem(position)
            val context = holder.itemView.context
            // The nearby room's name goes into the nearby string. When the name is null, the id
            // stands in for it.
            holder.title.text = if (room.nearby) context.getString(R.string.booking_room_nearby, room.name ?: room.id) else room.name ?: room.id
            // A null busyUntil shows the free text. A busy room with no known end carries a dash,
            // which is shown in the busy-until text.
            holder.detail.text = room.busyUntil?.let { context.getString(R.string.booking_room_busy_until, it) } ?: context.getString(R.string.booking_room_free)
            holder.action.setText(R.string.booking_schedule)
            holder.action.setOnClickListener { choose(room) }
        }
    }
}
