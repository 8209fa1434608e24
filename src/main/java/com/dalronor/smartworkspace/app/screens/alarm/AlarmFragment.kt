/*
 * Shows the alarms as plain text views in a scrolling list, plus an empty-state text, and scrolls
 * to the row the view model points at. The view model gets the target alarm id from the fragment
 * argument, which the alarm notification's tap intent also sets.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.spardab.hallobloko.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The alarm list, scrolled to the alarm named by the argument scrollToItemId.
 */
class AlarmFragment : Fragment(R.layout.fragment_alarm) {

    private val viewModel: AlarmViewModel by viewModel { parametersOf(arguments?.getString(SCROLL_TO_ITEM_ID).orEmpty()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.alarmList)!!
        val empty = view.findViewById<TextView>(R.id.alarmsEmpty)!!
        val scroll = view.findViewById<ScrollView>(R.id.alarmScroll)!!
        // Rebuilds every row view on each emission, so child indexes match positions in the rows
        // list, as the scroll position needs.
        viewModel.rows.observe(viewLifecycleOwner) { rows ->
            list.removeAllViews()
            rows.forEach { row ->
                list.addView(TextView(requireContext()).apply {
                    text = row.text
                    setPadding(0, 16, 0, 16)
                })
            }
        }
        viewModel.emptyText.observe(viewLifecycleOwner) {
            empty.text = it
            // A null text means there are rows, so the empty text leaves the layout.
            empty.visibility = if (it == null) View.GONE else View.VISIBLE
        }
        // -1 means no matching alarm, so nothing scrolls. The scroll is posted so that it runs
        // after layout has given the target row its top offset.
        viewModel.scrollToPosition.observe(viewLifecycleOwner) { position ->
            if (position >= 0) scroll.post { list.getChildAt(position)?.let { scroll.scrollTo(0, it.top) } }
        }
    }

    companion object {
        /**
         * Bundle key. NotificationWrapper also writes it as the extra of the notification's launch
         * intent.
         */
        const val SCROLL_TO_ITEM_ID = "scrollToItemId"
    }
}
