/*
 * Describes an access point by id, name, icon category and nearby state. isNearby delegates to
 * Nearby, and each implementer decides whether opening is allowed now.
 */
package com.dalronor.smartspaces.domain.accesspoint

interface AccessPoint {
    val id: String
    val name: String
    val iconType: IconType
    val nearby: Nearby

    fun isNearby() = nearby.isNearby()

    fun allowedToOpenNow(): Boolean

    sealed class IconType {
        /**
         * Names it does not recognise fall back to Unknown rather than failing.
         */
        companion object {
            /** By name, ignoring case and underscores ("access_hub" gives AccessHub). */
            fun from(value: String): IconType = when (value.lowercase().replace("_", "")) {
                "cylinder" -> Cylinder
                "accesshub" -> AccessHub
                else -> Unknown
            }
        }

        object Cylinder : IconType()
        object AccessHub : IconType()
        object Unknown : IconType()
    }
}
