/*
 * Logs out locally by destroying EncryptionRepository's state and then clearing the stored device
 * id, both on the background dispatcher.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LogoutUserUseCaseImpl(
    private val encryptionRepository: EncryptionRepository,
    private val deviceIdDataSource: DeviceIdDataSource
) : LogoutUserUseCase {
    override suspend fun execute() {
        withContext(Dispatchers.background) {
            // An exception from destroy propagates out of execute and skips the clear below.
            encryptionRepository.destroy()
            deviceIdDataSource.clear()
        }
    }
}
