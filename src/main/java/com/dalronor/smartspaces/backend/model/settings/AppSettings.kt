package com.dalronor.smartspaces.backend.model.settings

import com.dalronor.smartspaces.backend.model.User
import com.google.gson.annotations.SerializedName
import payload.Payload

/**
 * The user's app settings (attribute "settings" of the user resource).
 */
data class AppSettings(@SerializedName("modules") val modules: Modules?) {

    data class Modules(@SerializedName("blueid") val blueid: BlueIdSettings?)

    companion object {
        /**
         * Null when the document holds no user or the user has no settings.
         */
        fun extractSettings(payload: Payload<User>): AppSettings? = payload.data?.attributes?.settings
    }
}
