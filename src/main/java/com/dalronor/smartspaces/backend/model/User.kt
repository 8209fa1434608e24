/*
 * Gson model of the signed-in user. id is required, and every other field may be absent.
 */
package com.dalronor.smartspaces.backend.model

import com.dalronor.smartspaces.backend.model.settings.AppSettings
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user, a JSON:API resource of type "users".
 */
data class User(
    @SerializedName("id") val id: String,
    @SerializedName("attributes") val attributes: Attributes?
) {

    /**
     * Every attribute is nullable, because Gson leaves fields missing from the JSON as null.
     */
    data class Attributes(
        @SerializedName("username") val username: String?,
        @SerializedName("full_name") val fullName: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("settings") val settings: AppSettings?
    )
}
