/*
 * Builds the device-id and user-id data sources. Each one wraps its own new
 * SharedPreferenceDataSourceImpl, opened with the name "data_sharedPref" and encryption on.
 */
package com.dalronor.smartspaces.data

import android.content.Context

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.device.SharedPreferenceDeviceIdDataSource
import com.dalronor.smartspaces.data.user.SharedPreferenceUserIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource
import com.dalronor.util.provider.SharedPreferenceProvider

class SharedPreferenceDataSourceFactory(private val sharedPreferenceProvider: SharedPreferenceProvider) :
        DataSourceFactory {

    override fun getDeviceIdDataSource(context: Context): DeviceIdDataSource {
        // Each call creates a fresh wrapper. Both methods pass the same name and flag, so the two
        // sources open the same named store and are kept apart only by their keys.
        val sharedPreferenceDataSource = SharedPreferenceDataSourceImpl(
                "data_sharedPref", sharedPreferenceProvider, true)
        return SharedPreferenceDeviceIdDataSource(
                sharedPreferenceDataSource)
    }

    /**
     * Returns a new instance on every call; the Koin module caches it as a singleton.
     */
    override fun getUserIdDataSource(context: Context): UserIdDataSource {
        val sharedPreferenceDataSource = SharedPreferenceDataSourceImpl(
                "data_sharedPref", sharedPreferenceProvider, true)
        return SharedPreferenceUserIdDataSource(sharedPreferenceDataSource)
    }
}
