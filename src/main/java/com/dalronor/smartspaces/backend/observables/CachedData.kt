/*
 * Combines a cached value stream and a fresh response stream into one response stream that callers
 * observe. Fresh executing and failing states are laid over the best known data, and a fresh
 * success replaces it, being copied into the cache when the cache can be written. getPreviousData
 * links both paths, preferring the last emitted value over the cache.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.MediatorObservableData
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response

/**
 * Emits the cached value as success and merges in fresh responses; successful fresh data is written back to the cache.
 */
internal class CachedData<T>(
  private val cached: ObservableData<T>,
  fresh: ObservableData<Response<T, *>?>,
  cancellation: Cancellation
) : MediatorObservableData<Response<T, Nothing>>() {

  init {
    Transformations.observeNotNull(cached, cancellation) {
      value = Response.success(it)
    }

    addSource(fresh) {
      when (it?.status) {
        // While loading, keeps showing the data already known.
        Response.Status.EXECUTING -> value = Response.executing(data = getPreviousData())
        // A failure stays hidden behind earlier data when there is any; the exception surfaces
        // only when nothing is known.
        Response.Status.FAIL -> value =
          getPreviousData()?.let { _ -> Response.success(getPreviousData()) } ?: Response.fail(it.exception)
        Response.Status.SUCCESS -> {
          value = Response.success(it.data)
          // A read-only cache still gets the fresh value emitted, just not stored.
          if (cached is MutableObservableData<T>) {
            cached.value = it.data
          }
        }
        null -> Unit
      }
    }
  }

  /**
   * Falls back to the cache before anything has been emitted.
   */
  private fun getPreviousData() = value?.data ?: cached.value
}
