/*
 * Contract for fetching and deleting the device's push token, each wrapped in Result.
 */
package com.dalronor.core.firebase

import com.dalronor.response.Result

interface FirebaseRepository {

    suspend fun getDeviceToken(): Result<String>

    suspend fun deleteToken(): Result<Unit>
}
