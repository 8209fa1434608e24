/*
 * Wraps another SharingStarted strategy, passing its commands on unchanged and reporting the
 * current subscriber count to a callback each time a command is emitted.
 */
package com.dalronor.util.couroutine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach

class WhileSubscribedDecorator(
    private val sharingStarted: SharingStarted,
    private val onActive: (n: Int) -> Unit,
    private val onInactive: (n: Int) -> Unit
) : SharingStarted {

    override fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> {
        return sharingStarted.command(subscriptionCount).onEach {
            // The callback depends on the count read as the command passes: one or more
            // subscribers calls onActive, and zero calls onInactive.
            val activeCount = subscriptionCount.value
            if (activeCount >= 1) {
                onActive(activeCount)
            } else {
                onInactive(activeCount)
            }
        }
    }
}
