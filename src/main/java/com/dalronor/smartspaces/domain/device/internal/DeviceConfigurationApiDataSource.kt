package com.dalronor.smartspaces.domain.device.internal

import com.dalronor.response.Result

/**
 * Registration of this mobile device with the backend, for the signed-in user.
 */
internal interface DeviceConfigurationApiDataSource {

    /**
     * Registers the device, or updates it when uniqueDeviceIdentifier was registered before; an
     * optional value that is null is not sent, so the backend keeps what it had. Gives the id the
     * backend keeps for the device.
     */
    suspend fun registerMobileDevice(
        uniqueDeviceIdentifier: String,
        userAgent: String,
        rsaPublicKey: String,
        blueIdIdentifier: String? = null,
        pushNotificationToken: String? = null,
        appVersion: String? = null,
        operatingSystemVersion: String? = null,
        manufacturer: String? = null,
        deviceName: String? = null,
        oauthClientId: String? = null
    ): Result<String>
}
