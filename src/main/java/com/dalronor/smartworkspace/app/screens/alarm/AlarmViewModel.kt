package com.dalronor.smartworkspace.app.screens.alarm

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.DateFormatter
import com.dalronor.core.provider.ConnectivityProvider
import de.spardab.hallobloko.R
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

/**
 * The alarm list, soonest first: each alarm with its time and the time of its notification.
 */
class AlarmViewModel(
    private val scrollToItemId: String,
    alarmDataSource: AlarmDataSource,
    private val resources: Resources,
    private val buildConfiguration: BuildConfiguration,
    private val connectivityProvider: ConnectivityProvider
) : ViewModel() {

    data class Row(val id: String, val text: String)

    val rows: LiveData<List<Row>> = alarmDataSource.liveData.map { alarms ->
        alarms.sortedBy { it.whenInEpochMillis }.map { Row(it.id, text(it)) }
    }

    /** The row of the alarm the screen was opened for, -1 for none. */
    val scrollToPosition: LiveData<Int> = rows.map { rows -> rows.indexOfFirst { it.id == scrollToItemId } }

    /** Without alarms, why the list is empty; null otherwise. */
    val emptyText: LiveData<String?> = rows.map {
        when {
            it.isNotEmpty() -> null
            connectivityProvider.isNetworkAvailable() -> resources.getString(R.string.alarms_empty)
            else -> resources.getString(R.string.alarms_no_network)
        }
    }

    private fun text(alarm: Alarm) = resources.getString(
        R.string.alarm_row,
        alarm.title,
        format(alarm.whenInEpochMillis),
        format(alarm.whenInEpochMillis - buildConfiguration.alarmNotificationThresholdInMillis)
    )

    private fun format(epochMillis: Long): String {
        val time = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault())
        return "${DateFormatter.dayMonth.format(time)} ${DateFormatter.hourMin.format(time)}"
    }
}
