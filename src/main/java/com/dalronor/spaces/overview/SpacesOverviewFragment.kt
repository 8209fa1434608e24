/*
 * Lists the user's spaces, one clickable row each, and navigates to a space with its id and name
 * as arguments. Each result rebuilds the whole list, and a message stands in for an empty one.
 */
package com.dalronor.spaces.overview

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.view.setVisibility
import com.dalronor.response.Result
import com.dalronor.spaces.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The user's spaces; one opens its devices.
 */
class SpacesOverviewFragment : Fragment(R.layout.spaces_fragment_overview) {

    private val viewModel: SpacesOverviewViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = ViewCompat.requireViewById<LinearLayout>(view, R.id.spaces_list)
        val message = ViewCompat.requireViewById<TextView>(view, R.id.spaces_message)
        viewModel.spaces.observe(viewLifecycleOwner) { result ->
            val spaces = result.dataOrNull.orEmpty()
            list.removeAllViews()
            spaces.forEach { space ->
                val item = layoutInflater.inflate(R.layout.spaces_item_space, list, false) as TextView
                item.text = space.name
                item.setOnClickListener {
                    findNavController().navigate(R.id.to_spaceDetailFragment, bundleOf("id" to space.id, "name" to space.name))
                }
                list.addView(item)
            }
            // The text is chosen on every result but shown only while no space is listed, which
            // also holds after an error without data.
            message.setText(if (result is Result.Error) R.string.spaces_error else R.string.spaces_none)
            message.setVisibility(spaces.isEmpty())
        }
    }
}
