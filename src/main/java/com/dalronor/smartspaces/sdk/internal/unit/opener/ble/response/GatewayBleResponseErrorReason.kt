package com.dalronor.smartspaces.sdk.internal.unit.opener.ble.response

/** Why a gateway refused: NO_ACCESS for this user, NONE for no reason given (or one not known). */
enum class GatewayBleResponseErrorReason {
    NONE, NO_ACCESS;

    companion object {
        fun of(value: String?) = values().firstOrNull { it.name == value } ?: NONE
    }
}
