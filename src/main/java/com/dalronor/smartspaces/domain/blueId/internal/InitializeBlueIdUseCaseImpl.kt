/*
 * Gets a BlueID device id for a logged-in user and returns it as a Result. The user lookup, the
 * backend settings fetch and the SDK call run in that order on the background dispatcher. The
 * first Error from any step is returned unchanged and stops the rest. Once a device id is known,
 * it is posted to the backend in a separate coroutine whose outcome is only logged.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result
import com.dalronor.response.Result.Error
import com.dalronor.response.Result.Success
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class InitializeBlueIdUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    private val blueIdBackendDataSource: BlueIdBackendDataSource,
    private val userRepository: UserRepository,
    private val postBlueIdDeviceIdUseCase: PostBlueIdDeviceIdUseCase,
) : InitializeBlueIdUseCase {
    override suspend fun execute(): Result<String> = withContext(Dispatchers.background) {
        val user = userRepository.getUser()

        //only initialize for logged-in users
        if (user is Error) {
            return@withContext user
        }

        val blueIdSettingsResult = blueIdBackendDataSource.getBlueIdSettings()

        val settings = when (blueIdSettingsResult) {
            is Success -> blueIdSettingsResult.data
            is Error -> return@withContext blueIdSettingsResult
        }

        // Settings are fetched even when the SDK is already set up; in that case only the stored
        // device id is read, and the api key and host name go unused.
        val result = if (blueIDSdkDataSource.isInitialize()) {

            blueIDSdkDataSource.deviceId()
        } else {
            blueIDSdkDataSource.initialize(
                apiKey = settings.apiKey,
                trustCenterHostName = settings.trustCenterHostName
            )
        }
        val deviceId = when (result) {
            is Success -> result.data
            is Error -> return@withContext result
        }
        Timber.d("initialization of BlueId SDK successful")

        // posting the device id runs in the background and does not delay the result
        CoroutineScope(Dispatchers.background).launch {
            // This scope is not tied to the caller, so cancelling execute does not stop the post,
            // and a failed post never turns the returned Success into an Error.
            Timber.d("launch: postBlueIdDeviceId($deviceId)")
            when (val result = postBlueIdDeviceIdUseCase.execute(deviceId)) {
                is Success -> {
                    Timber.d("posted BlueId deviceId ($deviceId) successfully to backend")
                }

                is Error -> {
                    Timber.d("posting BlueId deviceId to backend failed: ${result.throwable.message}")
                }
            }

        }

        Success(deviceId)
    }
}
