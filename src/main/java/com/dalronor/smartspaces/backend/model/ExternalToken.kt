package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/**
 * Grant exchanging a token issued by an external identity provider.
 */
class ExternalToken(
    @SerializedName("token") val token: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("grant_type") val grantType: String = "external_token"
)
