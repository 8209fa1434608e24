/*
 * Declares the suspend operations on the BlueID SDK: setup and teardown, synchronization, device
 * id, listing and finding secured objects, and running a command over a channel. Failures are
 * mostly reported as Result values. BlueIdOpening treats a null from findSecureObject as no access
 * to that id.
 */
package com.dalronor.blueid

import com.dalronor.response.Result
import java.util.Date
import net.solmedex.sdk.api.Channel
import net.solmedex.sdk.api.Command
import net.solmedex.sdk.api.SecuredObject

/**
 * Wrapper around the BlueID SDK.
 */
interface BlueIdSDKWrapper {

    suspend fun initialize(apiKey: String, trustCenterHostName: String): Result<String>

    suspend fun isInitialized(): Boolean

    suspend fun destroy()

    fun lastSynchronizationDate(): Date?

    suspend fun synchronize(): Result<Unit>

    suspend fun deviceId(): Result<String>

    suspend fun executeCommand(
        securedObject: SecuredObject,
        channel: Channel,
        command: Command
    ): BlueIdCommandResponse

    suspend fun getSecureObjects(): Result<List<SecuredObject>>

    suspend fun findSecureObject(secureObjectId: String): SecuredObject?
}
