/*
 * Fetches the device token once, when the model is created, and exposes it as read-only LiveData.
 */
package com.dalronor.debug

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.core.firebase.FirebaseRepository
import kotlinx.coroutines.launch

internal class DebugViewModel(private val firebaseRepository: FirebaseRepository) : ViewModel() {

    private val _firebaseDeviceToken: MutableLiveData<String> = MutableLiveData()
    val firebaseDeviceToken: LiveData<String> = _firebaseDeviceToken

    init {
        viewModelScope.launch {
            // A null dataOrNull shows as "unknown"; the request runs in viewModelScope, so
            // clearing the model cancels it.
            _firebaseDeviceToken.value = firebaseRepository.getDeviceToken().dataOrNull ?: "unknown"
        }
    }
}
