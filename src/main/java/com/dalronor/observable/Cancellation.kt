package com.dalronor.observable

/**
 * Ends the observations registered with it. Once cancelled it stays cancelled, and an action
 * registered later runs at once.
 */
class Cancellation {
    private val actions = ArrayList<() -> Unit>()
    private var cancelled = false

    fun isCancelled(): Boolean = synchronized(this) { cancelled }

    fun cancel() {
        val pending = synchronized(this) {
            if (cancelled) return
            cancelled = true
            actions.toList().also { actions.clear() }
        }
        pending.forEach { it() }
    }

    internal fun onCancel(action: () -> Unit) {
        val runNow = synchronized(this) {
            if (!cancelled) actions.add(action)
            cancelled
        }
        if (runNow) action()
    }

    internal fun removeOnCancel(action: () -> Unit) {
        synchronized(this) { actions.remove(action) }
    }
}
