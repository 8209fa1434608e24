/*
 * Hosts the doors tab as two pages, nearby and favourites, switched through a TabLayout. The page
 * LiveData in NearbyContainerViewModel is the single source: a tap writes it, its observer selects
 * the matching tab and swaps in the child fragment, and showFavorites writes it from outside. Each
 * page comes in two kinds, access point (v2) or unit (v1), picked by the build configuration.
 */
package com.dalronor.doors

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.dalronor.core.BuildConfiguration
import com.dalronor.doors.NearbyContainerViewModel.Page
import com.dalronor.doors.nearby.NearbyUnitFragment
import com.dalronor.doors.nearby.v2.NearbyAccessPointFragment
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The doors tab: the nearby door and the favourites as two pages, of the access points (v2) where
 * the build enables their API, else of the units (v1).
 */
class NearbyContainerFragment : Fragment(R.layout.fragment_doors_container) {

    private val viewModel: NearbyContainerViewModel by viewModel()

    private val buildConfiguration: BuildConfiguration by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tabs = ViewCompat.requireViewById<TabLayout>(view, R.id.doorsTabs)
        val page = ViewCompat.requireViewById<View>(view, R.id.doorsPage)
        tabs.addTab(tabs.newTab().setText(R.string.doors_tab_nearby))
        tabs.addTab(tabs.newTab().setText(R.string.doors_tab_favorites))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Maps the tab position to a Page by ordinal, so the tabs must be added in enum order:
            // position 0 is Nearby and position 1 is Favorites.
            override fun onTabSelected(tab: TabLayout.Tab) { viewModel.page.value = Page.values()[tab.position] }
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        // Selecting the tab that a tap has just selected only fires onTabReselected, which does
        // nothing, so the tab and the LiveData don't loop.
        viewModel.page.observe(viewLifecycleOwner) { shown ->
            tabs.getTabAt(shown.ordinal)!!.select()
            // The nearby pages draw light on the primary colour.
            page.setBackgroundResource(if (shown == Page.Nearby) R.color.primary else 0)
            // The tag is the page name, so a fragment already shown under it, such as one restored
            // by the child fragment manager, is kept rather than replaced.
            if (childFragmentManager.findFragmentByTag(shown.name) == null) {
                childFragmentManager.beginTransaction().replace(R.id.doorsPage, fragment(shown), shown.name).commit()
            }
        }
    }

    private fun fragment(page: Page): Fragment = when (page) {
        Page.Nearby -> if (buildConfiguration.isAccessPointApiEnabled) NearbyAccessPointFragment() else NearbyUnitFragment()
        Page.Favorites -> if (buildConfiguration.isAccessPointApiEnabled) {
            com.dalronor.doors.favorites.v2.FavoriteListFragment()
        } else {
            com.dalronor.doors.favorites.FavoriteListFragment()
        }
    }

    /**
     * Lets a child page switch tabs; the page observer then selects the tab and swaps the
     * fragment.
     */
    fun showFavorites() {
        viewModel.page.value = Page.Favorites
    }
}
