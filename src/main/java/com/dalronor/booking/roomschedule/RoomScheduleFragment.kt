/*
 * Shows one room's day as slots from RoomScheduleViewModel, built from the date, unit id and unit
 * name in the fragment's arguments under the companion's keys. Tapping a row calls the view
 * model's book. Its outcome arrives as an event shown in a toast: the error's message, or the
 * booked text.
 */
package com.dalronor.booking.roomschedule

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.booking.BookingRowHolder
import com.dalronor.booking.R
import com.dalronor.response.Result
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.threeten.bp.LocalDate

/**
 * A room's schedule for a day in slots, taken ones marked; choosing a slot books it.
 */
class RoomScheduleFragment : Fragment(R.layout.fragment_booking_list) {

    /**
     * The date argument must be in LocalDate's ISO form, because it is parsed back here. A missing
     * or malformed date makes parsing throw when the view model is first created.
     */
    private val viewModel: RoomScheduleViewModel by viewModel {
        parametersOf(LocalDate.parse(requireArguments().getString(DATE)), requireArguments().getString(UNIT_ID))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title is the unit name followed by the ISO date. With no name, trim leaves the date
        // alone.
        ViewCompat.requireViewById<TextView>(view, R.id.title).text = "${requireArguments().getString(UNIT_NAME).orEmpty()} ${viewModel.localDate}".trim()
        val adapter = SlotAdapter(viewModel::book)
        ViewCompat.requireViewById<RecyclerView>(view, R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        viewModel.slots.observe(viewLifecycleOwner, adapter::submitList)
        viewModel.result.observe(viewLifecycleOwner) { event ->
            event.consume {
                // A success shows the booked text. An error whose throwable has no message shows
                // the booked text too.
                val text = (it as? Result.Error)?.throwable?.message ?: getString(R.string.booking_booked)
                Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
            }
        }
    }

    private class SlotAdapter(private val book: (RoomScheduleViewModel.Slot) -> Unit) :
        ListAdapter<RoomScheduleViewModel.Slot, BookingRowHolder>(object : DiffUtil.ItemCallback<RoomScheduleViewModel.Slot>() {
            /**
             * Slots are matched by start instant. After a booking reloads the day, a slot whose
             * taken or own flag changed is rebound in place.
             */
            override fun areItemsTheSame(oldItem: RoomScheduleViewModel.Slot, newItem: RoomScheduleViewModel.Slot) = oldItem.startsAt == newItem.startsAt
            override fun areContentsTheSame(oldItem: RoomScheduleViewModel.Slot, newItem: RoomScheduleViewModel.Slot) = oldItem == newItem
        }) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BookingRowHolder(parent)

        override fun onBindViewHolder(holder: BookingRowHolder, position: Int) {
            val slot = getItem(position)
            val context = holder.itemView.context
            holder.title.text = slot.time
            holder.detail.setText(
                when {
                    // own is checked before taken. An own slot is also taken, since both flags
                    // come from the same overlapping periods, so the own label wins.
                    slot.own -> R.string.booking_slot_own
                    slot.taken -> R.string.booking_slot_taken
                    else -> R.string.booking_slot_free
                }
            )
            // Only two colours exist, so own slots share the taken colour.
            holder.itemView.setBackgroundColor(
                ContextCompat.getColor(context, if (slot.taken) R.color.booking_slot_taken else R.color.booking_slot_free)
            )
            holder.action.setText(R.string.booking_book)
            // Every row can be booked, taken ones too. A refused booking comes back through the
            // view model's result and is shown as an error toast.
            holder.action.setOnClickListener { book(slot) }
        }
    }

    /**
     * These keys are shared with RoomSelectionFragment, which puts the unit id, the name and
     * today's date under them.
     */
    companion object {
        const val UNIT_ID = "unitId"
        const val UNIT_NAME = "unitName"
        const val DATE = "date"
    }
}
