package com.dalronor.util.couroutine

import kotlinx.coroutines.flow.SharingStarted

/**
 * Starts sharing when the number of subscribers goes above zero, and stops sharing when the number of subscribers
 * decreases to zero.
 * @param [onActive] Callback function that gets executes once the sharing started and allows to get hold of the number of subscribers
 * @param [onInactive] Callback function that gets executes once the sharing stopped and allows to get hold of the number of subscribers
 */
fun SharingStarted.Companion.WhileSubscribed(
    onActive: (n: Int) -> Unit = {},
    onInactive: (n: Int) -> Unit = {}
): SharingStarted = WhileSubscribedDecorator(WhileSubscribed(), onActive, onInactive)
