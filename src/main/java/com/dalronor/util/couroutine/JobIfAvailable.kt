package com.dalronor.util.couroutine

import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/** The context's job, or null when it has none. */
fun CoroutineContext.jobIfAvailable(): Job? = this[Job]
