/*
 * Exception for a denied BLE opening that keeps the gateway's error text next to the displayable
 * message.
 */
package com.dalronor.smartspaces.sdk.internal.unit.opener

class BleDeniedException(displayableMessage: String, private val originalGatewayErrorMessage: String) : DeniedException(displayableMessage)
