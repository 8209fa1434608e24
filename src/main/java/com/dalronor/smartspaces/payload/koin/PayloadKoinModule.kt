/*
 * Registers in Koin one shared PayloadDataSourceFactory, built from user id and device id data
 * sources taken from the same container.
 */
package com.dalronor.smartspaces.payload.koin

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource
import com.dalronor.smartspaces.payload.PayloadDataSourceFactory
import com.dalronor.smartspaces.payload.PayloadDataSourceFactoryImpl
import org.koin.dsl.module

internal object PayloadKoinModule {
    fun module() = module {
        // With single, Koin hands out this one instance on every lookup.
        single<PayloadDataSourceFactory> { PayloadDataSourceFactoryImpl(get<UserIdDataSource>(), get<DeviceIdDataSource>()) }
    }
}
