package com.dalronor.smartspaces.sdk.internal.decorator

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import org.koin.core.Koin
import timber.log.Timber

/**
 * Abstract decorator class of type [T] for any object type.
 *
 * Once the [swap] function is called with another instance of [T], this
 * class swaps the wrapped integration with the provided instance.
 *
 * This decorator can be used when instances of any type [T] is requested.
 */
abstract class NullableAbstractDecorator<T>(first: T) {

  /**
   * Kept as a LiveData so changeValueOnSwap can react to swaps through switchMap.
   */
  private val _instanceLiveData = MutableLiveData<T?>(first)

  protected fun instanceLiveData(): LiveData<T?> = _instanceLiveData

  open fun instance(): T? = _instanceLiveData.value

  /**
   * Swaps the internal instance with the new one provided.
   *
   * NOTE: The instance needs to provided over the root scope, in order to provide the correct reference.
   *
   */
  abstract fun swap(koin: Koin)

  open fun swap(other: T) {
    // On the main thread the new value applies at once. Elsewhere postValue defers it, so
    // instance() can briefly return the old object, and of several posts made before delivery only
    // the last is applied.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      _instanceLiveData.value = other
    } else {
      _instanceLiveData.postValue(other)
    }
  }

  /**
   * Wrapper function for SDK Integrations with [LiveData]s based methods and _null_ as default value.
   *
   * This function allows to keep the _LiveData_ [data] object in returned in the Integration's method,
   * but change the source to the new integration, if swap is called.
   */
  fun <S> nullValueOnSwap(block: (T) -> LiveData<S>) = changeValueOnSwap(null, block)

  /**
   * Wrapper function for SDK Integrations with [LiveData]s based methods.
   *
   * Once an instance is swapped. The current [LiveData] data source is changed.
   * This wrapped function allows to swap [LiveData]s quickly.
   *
   * @param newValue Value that should be posted on swap.
   * @param block Function returning the impacted _LiveData<T>_ [data] object.
   *
   * @return _LiveData<S>_ object bound to the actual instance provided.
   */
  private fun <S> changeValueOnSwap(newValue: S?, block: (T) -> LiveData<S>): LiveData<S> {
    // With no current instance, the result is a MutableLiveData with no value that never emits.
    val oldInstance = instance() ?: return MutableLiveData()
    // switchMap (lifecycle 2.6+) maps the current instance at once and again when observed: the
    // block, which may start an opening or a booking, runs once.
    val oldLiveData by lazy { block.invoke(oldInstance) }

    return instanceLiveData().switchMap { newInstance ->
      if (oldInstance == newInstance) {
        oldLiveData
      } else {
        Timber.d("instance changed!")
        MutableLiveData<S>().apply {
          value = newValue
        }
      }
    }
  }
}
