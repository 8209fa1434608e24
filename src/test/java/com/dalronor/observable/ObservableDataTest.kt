/*
 * Checks the delivery and activity hooks of MutableObservableData. Tracked records each onActive
 * and onInactive call. The tests show that an observer gets the value already held when it starts
 * observing and later values until it stops, whether removed directly or through a Cancellation
 * passed to Transformations.observeNotNull.
 */
package com.dalronor.observable

import org.junit.Assert.assertEquals
import org.junit.Test

class ObservableDataTest {

    private class Tracked : MutableObservableData<Int>() {
        val events = mutableListOf<String>()
        override fun onActive() { events += "active" }
        override fun onInactive() { events += "inactive" }
    }

    @Test
    fun observerGetsCurrentThenLaterValuesWhileActive() {
        val data = Tracked()
        data.value = 1
        val received = mutableListOf<Int?>()
        val observer: (Int?) -> Unit = { received += it }

        data.observe(observer)
        data.value = 2
        data.removeObserver(observer)
        data.value = 3

        // 1 arrives because observe delivers the value already held; 3 is missing because it was
        // set after removeObserver.
        assertEquals(listOf(1, 2), received)
        assertEquals(listOf("active", "inactive"), data.events)
    }

    @Test
    fun cancelStopsDeliveryAndRemovesObserver() {
        val data = Tracked()
        val cancellation = Cancellation()
        val received = mutableListOf<Int>()
        Transformations.observeNotNull(data, cancellation) { received += it }

        data.value = 1
        cancellation.cancel()
        data.value = 2

        // 2 is missing because it was set after cancel(), and the inactive event shows that cancel
        // also removed the observer.
        assertEquals(listOf(1), received)
        assertEquals(listOf("active", "inactive"), data.events)
    }
}
