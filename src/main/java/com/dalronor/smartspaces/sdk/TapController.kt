package com.dalronor.smartspaces.sdk

/**
 * Opening by tapping the phone to a lock: while tap detection is on, a tap opens the closest unit,
 * and each registered listener gets that opening.
 */
interface TapController {
    fun registerTapEventListener(listener: TapEventListener)

    fun unregisterTapEventListener(listener: TapEventListener)
}
