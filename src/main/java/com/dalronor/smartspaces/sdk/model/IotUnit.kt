package com.dalronor.smartspaces.sdk.model

data class IotUnit(val id: String, val displayName: String?, val type: Type) {

    enum class Type { DOOR, LOCKER_BOX, LOCKER_GROUP, UNKNOWN }
}
