// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): a lock command's outcome and the SDK's error.
package com.tapkey.mobile.model

class CommandResult(val commandResultCode: CommandResultCode) {
    /** The lock answers with the code's ordinal. */
    enum class CommandResultCode { Ok, PermissionDenied, TechnicalError }
}
