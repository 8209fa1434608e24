/*
 * Derives three flags for the top bar from the logged-in user's data: any locker-box units, any
 * bookings of the user's own, any alarms. Factory.create switches to new sources whenever the
 * user's status changes. It emits null unless the status is Ready, and otherwise joins the three
 * sources into one value.
 */
package com.dalronor.smartworkspace.app.activities.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.TabType
import com.dalronor.core.TransformationsHelper
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.map

/**
 * Which of the top bar's icons have something behind them: the user's locker boxes, bookings and
 * alarms.
 */
data class NonEmptyIconsData(val lockers: Boolean, val bookings: Boolean, val alarms: Boolean) {

    /**
     * The alarms come in from outside as any LiveData collection; only whether it is empty is
     * read.
     */
    class Factory(
        private val unitController: UnitController,
        private val bookingManager: BookingManager,
        private val userManager: UserManager,
        private val buildConfiguration: BuildConfiguration,
        private val alarms: LiveData<out Collection<*>>
    ) {
        /** The icons show on the tabs of tabsEligibleShowingTopBarIcons only. */
        fun showsIcons(tab: TabType?) = tab != null && buildConfiguration.tabsEligibleShowingTopBarIcons.any { it.type == tab.type }

        /** Nothing while no user is logged in. */
        fun create(): LiveData<NonEmptyIconsData?> = userManager.statusLiveData.switchMap { status ->
            if (status != UserManager.Status.Ready) return@switchMap MutableLiveData(null)
            // All locker boxes, whatever their availability. The flow becomes LiveData and is
            // collected only while the result is observed.
            val lockers = unitController.getUnits(Availability.All, Sorting.None, IotUnit.Type.LOCKER_BOX)
                .map { it.isNotEmpty() }.asLiveData()
            // Bookings without data yet, such as while loading or after an error, count as none.
            val bookings = bookingManager.myBookingsLiveData.map { it.data?.isNotEmpty() == true }
            TransformationsHelper.mediate(arrayOf(lockers, bookings, alarms)) {
                // Each run rebuilds all three flags from the sources' current values. A source
                // with no value yet counts as false, so one emitting source is enough for a value.
                it.value = NonEmptyIconsData(lockers.value == true, bookings.value == true, alarms.value?.isNotEmpty() == true)
            }
        }
    }
}
