package com.dalronor.smartspaces.payload

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource

/**
 * Holds the id sources an open payload is made from; the interface declares no members.
 */
internal class OpenPayloadDataSourceImpl(
    private val userIdDataSource: UserIdDataSource,
    private val deviceIdDataSource: DeviceIdDataSource
) : OpenPayloadDataSource
