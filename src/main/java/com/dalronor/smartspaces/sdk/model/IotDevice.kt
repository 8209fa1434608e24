package com.dalronor.smartspaces.sdk.model

/**
 * A device in one of the user's spaces, with its states by property.
 */
data class IotDevice(val id: String, val name: String?, val type: String?, val spaceId: String, val states: Map<String, String?>)
