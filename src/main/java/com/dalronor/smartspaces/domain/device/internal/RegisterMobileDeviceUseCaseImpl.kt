/*
 * Registers this device with the backend for the signed-in user. It gathers the device's
 * identifiers, user agent, public key and build details, and sends them through the API data
 * source. The device id the backend returns is then stored in DeviceIdDataSource. A failed
 * registration is returned unchanged and stores nothing.
 */
package com.dalronor.smartspaces.domain.device.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.dalronor.response.Result
import com.dalronor.security.internal.KeyRepository
import com.dalronor.security.internal.asString
import com.dalronor.smartspaces.backend.transport.UserAgentInterceptor
import com.dalronor.smartspaces.data.device.DeviceIdDataSource

internal class RegisterMobileDeviceUseCaseImpl(
    private val context: Context,
    private val deviceConfigurationApiDataSource: DeviceConfigurationApiDataSource,
    private val keyRepository: KeyRepository,
    private val deviceIdDataSource: DeviceIdDataSource,
    private val clientId: String,
) : RegisterMobileDeviceUseCase {

    /**
     * HardwareIds is suppressed because ANDROID_ID is read below.
     */
    @SuppressLint("HardwareIds")
    override suspend fun execute(blueIdDeviceId: String?, fcmToken: String?): Result<Unit> {
        // blueIdDeviceId and fcmToken pass through unchanged, so a null leaves the backend's value
        // in place, and the injected clientId is sent as the OAuth client id.
        val result = deviceConfigurationApiDataSource.registerMobileDevice(
            // Stays the same for this app on this device, so registering again updates the device.
            uniqueDeviceIdentifier = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
            userAgent = UserAgentInterceptor.init(context).userAgent,
            rsaPublicKey = keyRepository.getPublicKey().asString(),
            blueIdIdentifier = blueIdDeviceId,
            pushNotificationToken = fcmToken,
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName,
            operatingSystemVersion = Build.VERSION.RELEASE,
            manufacturer = Build.MANUFACTURER,
            deviceName = Build.MODEL,
            oauthClientId = clientId
        )
        // On success, putDeviceId's Unit becomes the result's data.
        return when (result) {
            is Result.Success -> Result.Success(deviceIdDataSource.putDeviceId(result.data))
            is Result.Error -> result
        }
    }
}
