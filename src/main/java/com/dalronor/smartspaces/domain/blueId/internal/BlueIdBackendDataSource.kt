/*
 * Backend calls that fetch BlueIdSettings, toggle a mode per secure object and device, and compare
 * server time, each returning a Result.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result

internal interface BlueIdBackendDataSource {
    suspend fun getBlueIdSettings(): Result<BlueIdSettings>
    suspend fun disableBlueIdAdminModeSync(secureObjectId: String, deviceId: String): Result<Unit>
    suspend fun enableBlueIdAdminModeSync(secureObjectId: String, deviceId: String): Result<Unit>
    suspend fun isServerTimeDifferenceWithinThreshold(): Result<Boolean>
}
