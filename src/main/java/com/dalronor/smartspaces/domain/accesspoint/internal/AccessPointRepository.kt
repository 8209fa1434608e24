/*
 * Suspending source of the access point list and a credential set, each wrapped in a Result.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result

internal interface AccessPointRepository {
    suspend fun getAccessPoints(): Result<List<InternalAccessPoint>>

    suspend fun getTapkeyCredentials(): Result<InternalAccessPoint.Credentials.Tapkey>
}
