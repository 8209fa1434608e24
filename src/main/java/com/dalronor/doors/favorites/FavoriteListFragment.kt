/*
 * Shows the user's favourite units in a scrolling list and passes their taps to the view model.
 * The fragment builds the adapter with the view model's two click handlers, then observes three
 * LiveData streams tied to the view's lifecycle. New lists go to submitList, navigation events go
 * to the nav controller, and not-nearby events show a short message. The adapter diffs each new
 * list against the old one before updating rows.
 */
package com.dalronor.doors.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.core.message.MessagePresenter
import com.dalronor.doors.R
import com.dalronor.doors.databinding.ItemFavoriteUnitBinding
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The favourites of the units (v1). */
class FavoriteListFragment : Fragment(R.layout.fragment_favorite_units) {

    private val viewModel: FavoriteListViewModel by viewModel()

    private val messagePresenter: MessagePresenter by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The handlers are bound method references, so each row's taps reach the view model
        // without going through the fragment.
        val adapter = FavoritesAdapter(viewModel::onItemClick, viewModel::onFavoriteClick)
        ViewCompat.requireViewById<RecyclerView>(view, R.id.favoritesList).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // submitList diffs off the main thread and updates only the rows that changed.
        viewModel.favoritesUnits.observe(viewLifecycleOwner, adapter::submitList)
        viewModel.navigation.observe(viewLifecycleOwner) { event -> event.consume { findNavController().navigate(it) } }
        viewModel.notNearby.observe(viewLifecycleOwner) { event ->
            event.consume { messagePresenter.show(R.string.error_door_not_nearby, view.rootView, MessagePresenter.Duration.Short) }
        }
    }
}

class FavoritesAdapter(
    private val onItemClick: (IotUnit) -> Unit,
    private val onFavoritesClick: (IotUnit) -> Unit
) : ListAdapter<FavoritesUnit, FavoritesItemHolder>(object : DiffUtil.ItemCallback<FavoritesUnit>() {
    /**
     * Matching by unit id means an edited unit updates its row in place instead of being removed
     * and inserted again.
     */
    override fun areItemsTheSame(oldItem: FavoritesUnit, newItem: FavoritesUnit) = oldItem.iotUnit.id == newItem.iotUnit.id
    /**
     * Any difference that equals reports causes the row to be bound again.
     */
    override fun areContentsTheSame(oldItem: FavoritesUnit, newItem: FavoritesUnit) = oldItem == newItem
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FavoritesItemHolder(
        parent, ItemFavoriteUnitBinding.inflate(LayoutInflater.from(parent.context), parent, false), onItemClick, onFavoritesClick
    )

    override fun onBindViewHolder(holder: FavoritesItemHolder, position: Int) = holder.bind(getItem(position))
}
