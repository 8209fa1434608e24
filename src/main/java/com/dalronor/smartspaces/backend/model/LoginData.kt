package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/**
 * Password grant for the token endpoint.
 */
class LoginData(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("grant_type") val grantType: String = "password"
)
