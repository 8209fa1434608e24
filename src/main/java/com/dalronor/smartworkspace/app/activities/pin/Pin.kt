package com.dalronor.smartworkspace.app.activities.pin

/**
 * The app's PIN: its digits, compared by value.
 */
data class Pin(val digits: String)
