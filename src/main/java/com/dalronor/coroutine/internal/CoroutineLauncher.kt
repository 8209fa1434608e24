/*
 * Starts a suspend block in its own new scope and returns a handle that cancels just that job.
 */
package com.dalronor.coroutine.internal

import com.dalronor.coroutine.Cancelable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal fun launch(
    dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    block: suspend () -> Unit
): Cancelable = CoroutineScope(dispatcher + SupervisorJob())
    .launch { block() }
    .let { CancelableJob(it) }
