/*
 * Turns a colon-separated text response into a code, an error reason and optional free text.
 */
package com.dalronor.smartspaces.sdk.internal.unit.opener.ble.response

data class GatewayBleResponse(
    val code: GatewayBleResponseCode,
    val reason: GatewayBleResponseErrorReason,
    val freeText: String?,
) {

    companion object {

        fun from(response: String): GatewayBleResponse {
            // Only the first line is read; "A:B:c:d\nx" yields A, B and c, so anything after a
            // third colon is dropped.
            val split = response.substringBefore("\n").split(":")
            return GatewayBleResponse(
                GatewayBleResponseCode.of(split.getOrNull(0)),
                GatewayBleResponseErrorReason.of(split.getOrNull(1)),
                split.getOrNull(2)
            )
        }
    }
}
