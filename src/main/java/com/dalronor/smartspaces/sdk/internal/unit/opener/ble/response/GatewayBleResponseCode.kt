package com.dalronor.smartspaces.sdk.internal.unit.opener.ble.response

/** The code of a gateway's answer: OK opened, anything else refused. */
enum class GatewayBleResponseCode {
    OK, DENIED;

    companion object {
        fun of(value: String?) = if (value == OK.name) OK else DENIED
    }
}
