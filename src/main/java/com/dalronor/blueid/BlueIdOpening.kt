/*
 * Opens a BlueID secured object through the SDK wrapper and publishes its progress on a StateFlow.
 * open sets the status to Busy.Opening, runs internalOpening, maps the command response to a
 * Result, and then resets the status to Waiting. internalOpening sends Open once. If that returns
 * NeedsTimeSync, it calls enableTime, synchronizes the SDK, sends SyncTime and, on success, calls
 * disableTime, synchronizes again and sends Open a second time. Each successful synchronize is
 * followed by a one-second pause before the next command.
 */
package com.dalronor.blueid

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBatteryStatus
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.smartspaces.exception.BlueIdOpeningException
import com.dalronor.smartspaces.exception.NoAccessToSecureObjectIdException
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import net.solmedex.sdk.api.Channel
import net.solmedex.sdk.api.Command
import net.solmedex.sdk.api.SecuredObject
import timber.log.Timber

class BlueIdOpening(
    private val blueIdSDKWrapper: BlueIdSDKWrapper
) {
    /**
     * Starts as Waiting and returns to Waiting at the end of each open call. In between it moves
     * through Opening, SettingTime and OpeningAgain as the time-sync path advances.
     */
    private val _status = MutableStateFlow<BlueIdStatus>(BlueIdStatus.Waiting)
    val status: StateFlow<BlueIdStatus> = _status

    /**
     * Resolves the id to a secured object, then to its command and channel, and runs the command.
     * A missing object yields NoAccessToSecureObjectId. A missing command or channel, or any
     * thrown Exception, is turned into a response through Internal.from instead of propagating to
     * the caller.
     */
    private suspend fun executeBlueIdCommand(
        secureObjectId: String,
        blueIdCommand: BlueIdCommand
    ): BlueIdCommandResponse {
        Timber.d("execute BlueIdCommand = $blueIdCommand")
        return try {
            val secureObject: SecuredObject? =
                blueIdSDKWrapper.findSecureObject(secureObjectId)

            if (secureObject == null) {
                BlueIdCommandResponse.Error.NoAccessToSecureObjectId(secureObjectId)
            } else {
                Timber.d("secureObject = $secureObject")
                val command: Command? = secureObject.getCommandById(blueIdCommand.command)
                if (command == null) {
                    BlueIdCommandResponse.Internal.from(
                        IllegalStateException("secureObject.getCommandById returned null")
                    )
                } else {
                    // The channel is looked up for the command taken from this same secured
                    // object, and both must be non-null before executeCommand is reached.
                    val channel: Channel? =
                        secureObject.getChannelForCommand("btlespp", command)
                    if (channel == null) {
                        BlueIdCommandResponse.Internal.from(
                            IllegalStateException("secureObject.getChannelForCommand returned null")
                        )
                    } else {
                        blueIdSDKWrapper.executeCommand(secureObject, channel, command)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            BlueIdCommandResponse.Internal.from(e)
        }
    }

    private suspend fun internalOpening(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>,
        disableTime: suspend () -> Result<Unit>,
        onLowBattery: (String, BlueIdBatteryStatus) -> Unit
    ): BlueIdCommandResponse = withContext(Dispatchers.background) {
        val blueIdCommandResponse = executeBlueIdCommand(
            secureObjectId,
            BlueIdCommand.Open
        )
        Timber.d("blueIdCommandResponse: $blueIdCommandResponse")
        // Low battery is reported through onLowBattery only for a Success on the first Open; the
        // retried Open after a time sync does not check the battery flag.
        if (blueIdCommandResponse is BlueIdCommandResponse.Success) {
            if (blueIdCommandResponse.lowBattery) {
                onLowBattery(secureObjectId, BlueIdBatteryStatus.Low)
            }
        }
        // NeedsTimeSync triggers at most one retry. The second Open's response is returned as it
        // is, so a repeated NeedsTimeSync reaches open and becomes a BlueIdOpeningException there.
        if (blueIdCommandResponse is BlueIdCommandResponse.Error.NeedsTimeSync) {
            val timeSyncResult = syncTime(secureObjectId, enableTime)
            Timber.d("timeSyncResult = $timeSyncResult")
            if (timeSyncResult is BlueIdCommandResponse.Success) {
                // The Result of disableTime is ignored, so a failure there does not stop the
                // retried Open.
                disableTime()
                updateStatus(BlueIdStatus.Busy.OpeningAgain)
                synchroniseBlueIdSDK()
                return@withContext executeBlueIdCommand(secureObjectId, BlueIdCommand.Open)
            } else {
                return@withContext timeSyncResult
            }
        } else {
            return@withContext blueIdCommandResponse
        }
    }

    /**
     * A failed enableTime becomes General with its message, or with fallback text when the message
     * is null. A failed synchronize becomes General with its throwable. SyncTime is sent only when
     * both calls succeed, and its response is passed back unchanged.
     */
    private suspend fun syncTime(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>,
    ): BlueIdCommandResponse {
        updateStatus(BlueIdStatus.Busy.SettingTime)
        val enableTimeResult = enableTime()
        return if (enableTimeResult !is Result.Error) {
            val synchronizeResult = synchroniseBlueIdSDK()
            if (synchronizeResult !is Result.Error) {
                executeBlueIdCommand(secureObjectId, BlueIdCommand.SyncTime)
            } else {
                BlueIdCommandResponse.Error.General(synchronizeResult.throwable)
            }
        } else {
            BlueIdCommandResponse.Error.General(
                enableTimeResult.throwable.message
                    ?: "BlueId, call to enableTime failed"
            )
        }
    }

    /**
     * Waits only after a successful synchronize. An error is returned at once without the pause.
     */
    private suspend fun synchroniseBlueIdSDK(): Result<Unit> {
        val synchronizeResult = blueIdSDKWrapper.synchronize()
        if (synchronizeResult is Result.Success) {
            Timber.d("wait for ${WAIT_AFTER_TIME_SYNC_BEFORE_OPEN_AGAIN.inWholeMilliseconds} ms before opening again...")
            delay(WAIT_AFTER_TIME_SYNC_BEFORE_OPEN_AGAIN)
        }
        return synchronizeResult
    }

    private fun updateStatus(status: BlueIdStatus) {
        Timber.d("update progress, Blue-id execution: ${status.description}")
        _status.value = status
    }

    suspend fun open(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>,
        disableTime: suspend () -> Result<Unit>,
        onLowBattery: (String, BlueIdBatteryStatus) -> Unit
    ): Result<Unit> = withContext(Dispatchers.background) {
        updateStatus(BlueIdStatus.Busy.Opening)
        val result: Result<Unit> = try {
            val blueIdCommandResponse: BlueIdCommandResponse = internalOpening(
                secureObjectId,
                enableTime,
                disableTime,
                onLowBattery
            )
            // Each response type maps to exactly one Result. NoAccessToSecureObjectId carries the
            // id in its own exception, which separates a missing secured object from a general
            // opening failure.
            when (blueIdCommandResponse) {
                is BlueIdCommandResponse.Success -> Result.Success(Unit)
                is BlueIdCommandResponse.Error.General -> Result.Error(
                    BlueIdOpeningException(cause = blueIdCommandResponse.throwable)
                )
                BlueIdCommandResponse.Error.NeedsTimeSync -> Result.Error(
                    BlueIdOpeningException("open should not return NeedsTimeSync")
                )
                is BlueIdCommandResponse.Error.NoAccessToSecureObjectId -> Result.Error(
                    NoAccessToSecureObjectIdException(blueIdCommandResponse.secureObjectId)
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is returned as an error Result rather than rethrown, so execution still
            // reaches the status reset below.
            Result.Error(e)
        }
        // Reached after success, after any error response and after cancellation, which leaves the
        // status at Waiting for the next call.
        updateStatus(BlueIdStatus.Waiting)
        result
    }

    companion object {
        /**
         * Applied after each successful synchronize, both before SyncTime and before the retried
         * Open.
         */
        private val WAIT_AFTER_TIME_SYNC_BEFORE_OPEN_AGAIN = 1.seconds
    }
}
