package com.dalronor.testing

import android.os.Looper
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs a suspending call off the main thread while the test, the main thread, runs its looper. */
fun <T> await(block: suspend () -> T): T {
    val result = AtomicReference<kotlin.Result<T>>()
    thread { result.set(runCatching { runBlocking { block() } }) }
    val end = System.currentTimeMillis() + 15_000
    while (result.get() == null && System.currentTimeMillis() < end) idle()
    return result.get()!!.getOrThrow()
}

/** Runs the main looper until the condition holds (15 s at most), then asserts it. */
fun awaitTrue(message: () -> String = { "" }, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition() && System.currentTimeMillis() < end) idle()
    assertTrue(message(), condition())
}

fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(5)
}
