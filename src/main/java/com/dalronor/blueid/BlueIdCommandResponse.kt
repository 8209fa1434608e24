package com.dalronor.blueid

import net.solmedex.ResponseCode
import net.solmedex.sdk.api.CommandExecutionResponse

/**
 * A BlueID command's outcome: the lock's response code, or what kept the command from running.
 */
sealed class BlueIdCommandResponse {

    data class Success(val lowBattery: Boolean) : BlueIdCommandResponse()

    sealed class Error : BlueIdCommandResponse() {
        data class General(val throwable: Throwable) : Error() {
            constructor(message: String) : this(IllegalStateException(message))
        }

        object NeedsTimeSync : Error()

        data class NoAccessToSecureObjectId(val secureObjectId: String) : Error()
    }

    object Internal {
        fun from(e: Exception): BlueIdCommandResponse = Error.General(e)

        /** 0 is done; battery-low is done with a warning; time-not-set asks for a time sync. */
        fun from(response: CommandExecutionResponse): BlueIdCommandResponse = when (response.responseCode) {
            0 -> Success(lowBattery = false)
            ResponseCode.BATTERY_LOW.errorCode -> Success(lowBattery = true)
            ResponseCode.TIME_NOT_SET.errorCode -> Error.NeedsTimeSync
            else -> ResponseCode.fromErrorCode(response.responseCode).let { Error.General("lock answered ${response.responseCode}: ${it.title}") }
        }
    }
}
