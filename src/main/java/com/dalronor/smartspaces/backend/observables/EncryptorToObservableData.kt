/*
 * Adapts a LiveData into a MutableObservableData. The first LiveData value is copied in, and then
 * the observer detaches. Every later write is posted back to the LiveData.
 */
package com.dalronor.smartspaces.backend.observables

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dalronor.observable.MutableObservableData

private class EncryptorToObservableData<T>(private val liveData: MutableLiveData<T>) : MutableObservableData<T>() {

  private val observer: Observer<T> = object : Observer<T> {

    override fun onChanged(t: T) {
      // Detaching here keeps later posts from echoing back as changes.
      liveData.removeObserver(this)
      if (value != t) {
        value = t
      }
    }
  }

  init {
    liveData.observeForever(observer)
  }

  override fun onSetValue(t: T) {
    liveData.postValue(t)
  }
}

fun <T> MutableLiveData<T>.toMutableObservableData(): MutableObservableData<T> {
  return EncryptorToObservableData(this)
}
