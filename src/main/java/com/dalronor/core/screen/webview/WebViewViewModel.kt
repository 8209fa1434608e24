package com.dalronor.core.screen.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The web view's loading state: loading until the page has finished.
 */
class WebViewViewModel : ViewModel() {

    private val _loading = MutableLiveData(true)
    val loading: LiveData<Boolean> = _loading

    fun onPageFinished() {
        _loading.value = false
    }
}
