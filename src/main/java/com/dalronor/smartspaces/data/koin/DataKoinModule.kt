/*
 * Defines a Koin module that binds the shared-preference factory as the DataSourceFactory
 * singleton. It then resolves the user-id and device-id sources through that factory, also as
 * singletons.
 */
package com.dalronor.smartspaces.data.koin

import android.content.Context

import com.dalronor.smartspaces.data.DataSourceFactory
import com.dalronor.smartspaces.data.SharedPreferenceDataSourceFactory
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource
import com.dalronor.util.provider.SharedPreferenceProvider

object DataKoinModule {

    fun module(context: Context) = org.koin.dsl.module {

        single<DataSourceFactory> {
            // Resolution fails unless a SharedPreferenceProvider definition is loaded into Koin.
            SharedPreferenceDataSourceFactory(
                get<SharedPreferenceProvider>()
            )
        }

        single<UserIdDataSource> {
            // The application context is passed so the singleton does not hold the caller's
            // context.
            get<DataSourceFactory>().getUserIdDataSource(context.applicationContext)
        }

        single<DeviceIdDataSource> {
            get<DataSourceFactory>().getDeviceIdDataSource(context.applicationContext)
        }
    }
}
