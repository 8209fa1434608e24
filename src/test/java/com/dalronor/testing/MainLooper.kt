package com.dalronor.testing

import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** How long a test waits for the app (two minutes): long enough for a loaded machine. */
const val WAIT_MILLIS = 120_000L

/** Runs a suspending call off the main thread while the test, the main thread, runs its looper. */
fun <T> await(block: suspend () -> T): T {
    val result = AtomicReference<kotlin.Result<T>>()
    thread { result.set(runCatching { runBlocking { block() } }) }
    val end = System.currentTimeMillis() + WAIT_MILLIS
    while (result.get() == null && System.currentTimeMillis() < end) idle()
    return result.get()!!.getOrThrow()
}

/** Runs the main looper until the condition holds (WAIT_MILLIS at most), then asserts it. */
fun awaitTrue(message: () -> String = { "" }, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + WAIT_MILLIS
    while (!condition() && System.currentTimeMillis() < end) idle()
    assertTrue(message(), condition())
}

/** Like await, but the main looper's clock advances too: the BLE library posts delayed steps. */
fun <T> awaitAdvancingClock(block: suspend () -> T): T {
    val result = AtomicReference<T>()
    val worker = thread { result.set(runBlocking { block() }) }
    val end = System.currentTimeMillis() + WAIT_MILLIS
    while (worker.isAlive && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
    return result.get()
}

fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(5)
}

/** Observes the LiveData, running the main looper, until a value matches (WAIT_MILLIS at most). */
fun <T> LiveData<T>.awaitValue(matches: (T) -> Boolean): T {
    val last = AtomicReference<T>()
    val observer = Observer<T> { last.set(it) }
    observeForever(observer)
    awaitTrue({ "value ${last.get()}" }) { last.get()?.let(matches) == true }
    removeObserver(observer)
    return last.get()
}

/**
 * Robolectric runs every test on one main thread and drops its looper's messages and frame callbacks
 * between tests, while Compose keeps one dispatcher for that thread: a dispatch an earlier test's app
 * left scheduled is never delivered, and the dispatcher, waiting for it, schedules nothing again, so no
 * screen's effects or state collection run. Its callback is handed to the next frame, which runs what
 * it holds and lets it schedule again.
 */
fun freeComposeDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
    dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
}
