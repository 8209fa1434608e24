package com.dalronor.blueid

/**
 * The BlueID commands the app executes, by their SDK command id.
 */
enum class BlueIdCommand(val command: String) {
    Open("tokn"),
    SyncTime("time")
}
