package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/**
 * Refresh grant; the server answers with a new token pair.
 */
class RefreshToken(
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("grant_type") val grantType: String = "refresh_token"
)
