package com.dalronor.smartworkspace.app.screens.alarm

import androidx.lifecycle.LiveData

/**
 * The logged-in user's alarms; empty while nobody is logged in.
 */
interface AlarmDataSource {
    val liveData: LiveData<List<Alarm>>
}
