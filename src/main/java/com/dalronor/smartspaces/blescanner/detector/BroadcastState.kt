/*
 * Turns a broadcast action into a flow of a boolean read from the system: one read when collection
 * starts, one per broadcast, with repeated values dropped.
 */
package com.dalronor.smartspaces.blescanner.detector

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** [read] now and again on every broadcast of [action]. */
internal fun Context.broadcastState(action: String, read: () -> Boolean): Flow<Boolean> = callbackFlow {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            trySend(read())
        }
    }
    registerReceiver(receiver, IntentFilter(action))
    // This first read comes after registration, so a change between the two is not lost.
    trySend(read())
    // Unregisters when the collector stops.
    awaitClose { unregisterReceiver(receiver) }
}.distinctUntilChanged()
