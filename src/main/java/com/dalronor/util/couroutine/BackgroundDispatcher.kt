package com.dalronor.util.couroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatcher for blocking background work (Dispatchers.IO). Reachable as the extension
 * `Dispatchers.background` (also spelled `Background`) or as getBackground(Dispatchers).
 */
object BackgroundDispatcher {

    @get:JvmName("background")
    val Dispatchers.background: CoroutineDispatcher
        get() = IO

    @get:JvmName("backgroundCapitalized")
    val Dispatchers.Background: CoroutineDispatcher
        get() = background

    fun getBackground(dispatchers: Dispatchers): CoroutineDispatcher = dispatchers.background
}
