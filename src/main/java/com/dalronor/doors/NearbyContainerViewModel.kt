package com.dalronor.doors

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalronor.core.BluetoothError

/** The doors tab: which of its pages, nearby or favourites, is shown. */
class NearbyContainerViewModel(private val bluetoothError: BluetoothError) : ViewModel() {

    enum class Page { Nearby, Favorites }

    val page = MutableLiveData(Page.Nearby)
}
