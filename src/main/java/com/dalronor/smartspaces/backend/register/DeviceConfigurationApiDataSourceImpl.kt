/*
 * Registers this device with the backend through one GraphQL mutation and returns the id the
 * backend gave the new mobile device. The caller supplies identity and key data, while the AES
 * mode and the operating system are fixed in the mutation. A failed request comes back unchanged
 * as Result.Error, and a successful answer that names no device id is also turned into
 * Result.Error.
 */
package com.dalronor.smartspaces.backend.register

import com.apollographql.apollo.api.Input
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.device.RegisterMobileDeviceMutation
import com.dalronor.smartspaces.apollo.type.MobileDeviceAesEncryptionModeEnum
import com.dalronor.smartspaces.apollo.type.MobileDeviceOperatingSystemEnum
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.device.internal.DeviceConfigurationApiDataSource

/**
 * Runs the RegisterMobileDevice mutation. The device is an Android one that decrypts AES-256-CBC.
 */
internal class DeviceConfigurationApiDataSourceImpl(
    private val graphQlDataSource: GraphQlDataSource
) : DeviceConfigurationApiDataSource {

    /**
     * rsaPublicKey, uniqueDeviceIdentifier and userAgent are required; every nullable argument is
     * optional and may be null.
     */
    override suspend fun registerMobileDevice(
        uniqueDeviceIdentifier: String,
        userAgent: String,
        rsaPublicKey: String,
        blueIdIdentifier: String?,
        pushNotificationToken: String?,
        appVersion: String?,
        operatingSystemVersion: String?,
        manufacturer: String?,
        deviceName: String?,
        oauthClientId: String?
    ): Result<String> {
        // Input.optional leaves a field undefined when its value is null, so a null argument is
        // left out of the mutation's variables rather than sent as an explicit null.
        val mutation = RegisterMobileDeviceMutation(
            uniqueDeviceIdentifier = uniqueDeviceIdentifier,
            userAgent = userAgent,
            rsaPublicKey = rsaPublicKey,
            aesEncryptionMode = MobileDeviceAesEncryptionModeEnum.AES_256_CBC,
            operatingSystem = MobileDeviceOperatingSystemEnum.ANDROID,
            blueIdIdentifier = Input.optional(blueIdIdentifier),
            pushNotificationToken = Input.optional(pushNotificationToken),
            appVersion = Input.optional(appVersion),
            operatingSystemVersion = Input.optional(operatingSystemVersion),
            manufacturer = Input.optional(manufacturer),
            deviceName = Input.optional(deviceName),
            oauthClientId = Input.optional(oauthClientId)
        )
        // The id sits behind two nullable steps, viewerRegisterMobileDevice and mobileDevice. If
        // either of them or the id is null, the registration counts as failed, so a Success always
        // carries an id string. For example, a Success whose viewerRegisterMobileDevice is null
        // gives Result.Error("The backend registered no mobile device").
        return when (val result = graphQlDataSource.mutate(mutation)) {
            is Result.Error -> result
            is Result.Success -> result.data.viewerRegisterMobileDevice?.mobileDevice?.id
                ?.let { Result.Success(it) }
                ?: Result.Error("The backend registered no mobile device")
        }
    }
}
