/*
 * Reports whether the device has an active network that is connected, by asking the system
 * ConnectivityManager.
 */
package com.dalronor.core.provider

import android.content.Context
import android.net.ConnectivityManager

import androidx.core.content.ContextCompat

class ConnectivityProviderImpl(context: Context) : ConnectivityProvider {

    private val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)

    override fun isNetworkAvailable(): Boolean {
        val networkInfo = connectivityManager?.activeNetworkInfo
        // Returns false if the manager is missing, there is no active network, or that network is
        // not connected.
        return networkInfo != null && networkInfo.isConnected
    }
}
