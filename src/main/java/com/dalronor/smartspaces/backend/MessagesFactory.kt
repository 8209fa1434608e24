package com.dalronor.smartspaces.backend

import android.content.Context
import android.content.SharedPreferences
import com.dalronor.observable.Cancellation
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import com.dalronor.smartspaces.backend.transport.ResponseErrorHandler
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.backend.transport.ServerTimeInterceptor
import com.google.gson.Gson

/**
 * The BlueID admin mode requests, which let this device set a lock's clock. Like every request of
 * a registered device they carry its secure headers (SecureHeadersInterceptor), so of the
 * dependencies only the REST API and the error handler are used; the others are taken to keep the
 * construction in NonMockableBackendDependencies.
 */
internal class MessagesFactory(
    private val restApi: RestApi,
    private val responseErrorHandler: ResponseErrorHandler,
    @Suppress("UNUSED_PARAMETER") observableRsaEncryption: ObservableRsaEncryption,
    @Suppress("UNUSED_PARAMETER") context: Context,
    @Suppress("UNUSED_PARAMETER") sharedPreferences: SharedPreferences,
    @Suppress("UNUSED_PARAMETER") gson: Gson,
    @Suppress("UNUSED_PARAMETER") serverTimeInterceptor: ServerTimeInterceptor,
    @Suppress("UNUSED_PARAMETER") observableAuthToken: ObservableAuthToken,
    @Suppress("UNUSED_PARAMETER") cancellation: Cancellation
) {

    /**
     * Blocks until the backend answered. Throws the BackendException of a refusal, or the
     * IOException when the backend was not reached.
     */
    fun enableBlueIdAdminMode(secureObjectId: String, deviceId: String) {
        val response = restApi.enableBlueIdAdminMode(secureObjectId, deviceId).execute()
        if (!response.isSuccessful) throw responseErrorHandler.toException(response)
    }

    suspend fun disableBlueIdAdminModeSuspend(secureObjectId: String, deviceId: String): Result<Unit> =
        restApi.disableBlueIdAdminMode(secureObjectId, deviceId)
}
