/*
 * Builds the open payload data source once from the user and device id sources, returning that
 * same instance on every access.
 */
package com.dalronor.smartspaces.payload

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource

internal class PayloadDataSourceFactoryImpl(
    userIdDataSource: UserIdDataSource,
    deviceIdDataSource: DeviceIdDataSource
) : PayloadDataSourceFactory {

    override val openPayloadDataSource: OpenPayloadDataSource =
        OpenPayloadDataSourceImpl(userIdDataSource, deviceIdDataSource)
}
