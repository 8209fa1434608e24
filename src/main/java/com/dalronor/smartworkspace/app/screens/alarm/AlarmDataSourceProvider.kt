/*
 * Picks the alarm source once, at construction, from the build's feature flag. With the feature
 * on, the user status drives the list: any status other than Ready yields an empty list, and Ready
 * switches to a GraphQL query repeated at the refresh interval.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.UserManager
import kotlinx.coroutines.flow.mapNotNull

class AlarmDataSourceProvider(
    buildConfiguration: BuildConfiguration,
    userManager: UserManager,
    graphQl: GraphQl
) {
    /**
     * With the alarm feature the backend's alarms, asked for again every minute while observed;
     * without it never any.
     */
    val alarmDataSource: AlarmDataSource = if (buildConfiguration.hasAlarmFeatureEnabled) {
        object : AlarmDataSource {
            /**
             * switchMap drops the previous source on each status change, so a logout stops
             * observing the repeating query and shows an empty list at once.
             */
            override val liveData: LiveData<List<Alarm>> = userManager.statusLiveData.switchMap { status ->
                if (status != UserManager.Status.Ready) return@switchMap MutableLiveData(emptyList())
                // A failed request keeps the last alarms.
                graphQl.query(GetAlarmsQuery(), REFRESH_INTERVAL_MILLIS).mapNotNull { it.dataOrNull?.value }.asLiveData()
            }
        }
    } else {
        object : AlarmDataSource {
            override val liveData: LiveData<List<Alarm>> = MutableLiveData(emptyList())
        }
    }

    private companion object {
        /**
         * Passed to the query as its repeat interval, in milliseconds.
         */
        const val REFRESH_INTERVAL_MILLIS = 60_000L
    }
}
