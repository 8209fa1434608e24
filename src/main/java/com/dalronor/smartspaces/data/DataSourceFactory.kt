/*
 * Creates the stores for the device id and the user id, each from a given Context.
 */
package com.dalronor.smartspaces.data

import android.content.Context

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource

interface DataSourceFactory {
    fun getDeviceIdDataSource(context: Context): DeviceIdDataSource
    fun getUserIdDataSource(context: Context): UserIdDataSource
}
