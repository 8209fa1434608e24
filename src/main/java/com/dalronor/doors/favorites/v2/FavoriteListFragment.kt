package com.dalronor.doors.favorites.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.dalronor.core.message.MessagePresenter
import com.dalronor.doors.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavoriteListFragment : Fragment() {

    private val viewModel: FavoriteListViewModel by viewModel()

    private val messagePresenter: MessagePresenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // Starts as an empty list, so the list shows no items until the flow first
                    // emits.
                    val favoritesViewData = viewModel.favoriteViewsFlow.collectAsState(emptyList())
                    FavoriteList(
                        favoritesViewData = favoritesViewData.value,
                        onClick = viewModel::onAccessPointClicked,
                        onLongClick = viewModel::toggleFavorite
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view's lifecycle, so no navigation is attempted once the view is destroyed.
        viewModel.navigation.observe(viewLifecycleOwner) { event -> event.consume { navDirection -> findNavController().navigate(navDirection) } }

        viewModel.error.observe(
            viewLifecycleOwner
        ) { event ->
            event.consume { error ->
                val message = when (error) {
                    FavoriteListViewModel.Error.AccessPointNotAvailable ->
                        R.string.label_locker_error
                    FavoriteListViewModel.Error.AccessPointNotNearby -> R.string.error_door_not_nearby
                }
                // Anchored on the window's root view, not on the compose view.
                messagePresenter.show(
                    message,
                    view.rootView,
                    MessagePresenter.Duration.Short
                )
            }
        }
    }
}
