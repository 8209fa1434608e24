/*
 * Shows a list of access points, split into favorites and the rest, with Compose inside a
 * fragment. The fragment hosts a ComposeView that collects the view model's favoriteViewsFlow as
 * state and passes row taps and favorite toggles straight back to the view model. Navigation and
 * error events come in as observed LiveData tied to the view lifecycle; each is consumed, then
 * either navigated to or shown as a short message on the root view. FavoriteList chooses between
 * placeholder text and a grouped list, and FavoriteItem draws one row whose tap, icon and text
 * colour depend on isNearby.
 */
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconToggleButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

class FavoriteListFragment : Fragment() {

    /**
     * Resolved by Koin's viewModel() delegate, so the instance belongs to this fragment rather
     * than to each recomposition.
     */
    private val viewModel: FavoriteListViewModel by viewModel()

    private val messagePresenter: MessagePresenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // The initial value is an empty list, so FavoriteList shows the "no doors"
                    // placeholder until the flow first emits.
                    val favoritesViewData = viewModel.favoriteViewsFlow.collectAsState(emptyList())
                    FavoriteList(
                        favoriteViewItemList = favoritesViewData.value,
                        onItemClicked = viewModel::onAccessPointClicked,
                        onFavoriteChanged = viewModel::toggleFavorite
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed;
        // navigation runs only from inside consume's callback.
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
                // The root view is used as the anchor for the message, not the ComposeView itself.
                messagePresenter.show(
                    message,
                    view.rootView,
                    MessagePresenter.Duration.Short
                )
            }
        }
    }
}

@Composable
fun FavoriteList(
    favoriteViewItemList: List<FavoriteViewItem>,
    onItemClicked: (FavoriteViewItem) -> Unit,
    onFavoriteChanged: (FavoriteViewItem) -> Unit
) {
    // The function returns before the LazyColumn is built, so the "list" test tag is absent
    // whenever there are no items.
    if (favoriteViewItemList.isEmpty()) {
        Text(
            text = stringResource(id = R.string.no_doors),
            modifier = Modifier
                .padding(start = 32.dp, end = 32.dp, top = 64.dp, bottom = 32.dp)
                .fillMaxWidth(),
            color = colorResource(id = R.color.tertiary),
            fontSize = 22.sp,
            textAlign = TextAlign.Center,
        )
        return
    }

    // groupBy keeps the input order within each group, and a key with no items is missing from the
    // map rather than mapped to an empty list, hence the elvis defaults.
    val favoritedUnits = favoriteViewItemList.groupBy { it.isFavorite }
    val favorites = favoritedUnits[true] ?: emptyList()
    val nonFavorites = favoritedUnits[false] ?: emptyList()
    LazyColumn(
        modifier = Modifier.testTag("list")
    ) {
        // Both headers appear only when there is at least one favorite. For example, [A fav, B, C
        // fav] renders as: my-doors header, A, C, all-doors header, B. If every item is a
        // favorite, the all-doors header still appears last with nothing under it.
        if (favorites.isNotEmpty()) {
            item {
                Header(text = stringResource(id = R.string.my_doors))
            }
            items(favorites) {
                FavoriteItem(
                    favoriteViewItem = it,
                    onClickItem = onItemClicked,
                    onFavoriteChanged = onFavoriteChanged
                )
            }
            item {
                Header(text = stringResource(id = R.string.all_doors))
            }
        }
        if (nonFavorites.isNotEmpty()) {
            items(nonFavorites) {
                FavoriteItem(favoriteViewItem = it,
                    onClickItem = onItemClicked,
                    onFavoriteChanged = onFavoriteChanged)
            }
        }
    }
}

@Composable
fun FavoriteItem(
    favoriteViewItem: FavoriteViewItem,
    onClickItem: (FavoriteViewItem) -> Unit,
    onFavoriteChanged: (FavoriteViewItem) -> Unit
) {
    // Only the Row's own tap is disabled when the item is not nearby; the favorite toggle below
    // stays usable either way.
    Row(
        modifier = Modifier
            .padding(start = 32.dp, top = 20.dp, end = 32.dp, bottom = 0.dp)
            .fillMaxWidth()
            .clickable(
                enabled = favoriteViewItem.isNearby,
            ) {
                onClickItem.invoke(favoriteViewItem)
            }
            .testTag(favoriteViewItem.id),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The contentDescription passes iconType itself as the format argument, so its string form
        // is inserted into the text.
        Image(
            painter = painterResource(
                when (favoriteViewItem.iconType) {
                    AccessPoint.IconType.AccessHub -> {
                        if (favoriteViewItem.isNearby) R.drawable.gateway
                        else R.drawable.gateway_disabled
                    }
                    AccessPoint.IconType.Cylinder -> {
                        if (favoriteViewItem.isNearby) R.drawable.cylinder
                        else R.drawable.cylinder_disabled
                    }
                    // Unknown falls back to the cylinder drawables, in the same enabled and
                    // disabled pair as Cylinder.
                    AccessPoint.IconType.Unknown -> {
                        if (favoriteViewItem.isNearby) R.drawable.cylinder
                        else R.drawable.cylinder_disabled
                    }
                }
            ),
            contentDescription = stringResource(
                id = R.string.content_description_hardware_type,
                favoriteViewItem.iconType
            ),
            modifier = Modifier.size(40.dp)
        )
        // weight(1f) gives the name all the width left between the 40dp icon and the toggle.
        Text(
            text = favoriteViewItem.name,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = colorResource(
                id = if (favoriteViewItem.isNearby) R.color.tertiary
                else R.color.secondary
            ),
            fontSize = 22.sp,
        )
        // The new checked value from onCheckedChange is ignored and the whole item is passed on
        // instead. The toggle changes only when the view model emits a list with the updated
        // isFavorite.
        IconToggleButton(
            checked = favoriteViewItem.isFavorite,
            onCheckedChange = {
                onFavoriteChanged(favoriteViewItem)
            },
            modifier = Modifier
                .wrapContentWidth(Alignment.End)
                .testTag("favorite-toggle-${favoriteViewItem.id}")
        ) {
            // Both the drawable and the accessibility text follow isFavorite, so each describes
            // the action a tap would take, remove or add.
            Icon(
                painter = painterResource(
                    id = if (favoriteViewItem.isFavorite) R.drawable.ic_favorite_nonempty else R.drawable.ic_favorite_empty
                ),
                contentDescription = if (favoriteViewItem.isFavorite) {
                    stringResource(
                        R.string.content_description_remove_unit_from_favorites,
                        favoriteViewItem.name
                    )
                } else {
                    stringResource(
                        R.string.content_description_add_unit_to_favorites,
                        favoriteViewItem.name
                    )
                },
                modifier = Modifier.size(32.dp)
            )
        }
    }
}

@Composable
fun Header(text: String) {
    // Puts the label next to a faint divider that fills the rest of the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            fontSize = 12.sp,
            color = colorResource(id = R.color.primary),
            modifier = Modifier
                .padding(12.dp)
        )
        // Padding is applied before height, so the 1dp line sits inside a 12dp margin on every
        // side. Because alpha comes first, the whole divider is drawn at 20% opacity.
        Divider(
            modifier = Modifier
                .alpha(0.2f)
                .padding(12.dp)
                .fillMaxWidth()
                .height(1.dp),
            color = colorResource(id = R.color.interaction)
        )
    }
}
