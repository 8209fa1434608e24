package com.dalronor.smartworkspace.app.screens.alarm

/**
 * An alarm the backend holds for the user: [title] is due at [whenInEpochMillis].
 */
data class Alarm(val id: String, val title: String, val whenInEpochMillis: Long)
