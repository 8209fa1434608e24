package com.dalronor.smartspaces.backend.model

import com.dalronor.response.Result
import com.google.gson.annotations.SerializedName
import java.net.URI
import java.net.URLDecoder

/**
 * The token grant's answer, also kept in the encrypted store. Times are seconds since the epoch.
 */
data class AuthToken(
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("expires_in") val expiresIn: Long?,
    @SerializedName("created_at") val createdAt: Long?
) {

    /**
     * Expired once created_at + expires_in has passed; a token without either never expires.
     */
    fun isExpired(): Boolean {
        val created = createdAt ?: return false
        val lifetime = expiresIn ?: return false
        return System.currentTimeMillis() / 1000 >= created + lifetime
    }

    companion object {

        /**
         * Reads the token fields from the OAuth redirect URI, in its fragment or query (the
         * fragment wins). An `error` answer becomes an error with its description.
         */
        fun from(redirectedUri: String): Result<AuthToken> = try {
            val uri = URI(redirectedUri)
            val fields = parameters(uri.rawQuery) + parameters(uri.rawFragment)
            val accessToken = fields["access_token"]
            val refreshToken = fields["refresh_token"]
            if (accessToken == null || refreshToken == null) {
                Result.Error(fields["error_description"] ?: fields["error"] ?: "no token in redirect URI")
            } else {
                Result.Success(
                    AuthToken(
                        accessToken,
                        refreshToken,
                        fields["expires_in"]?.toLong(),
                        fields["created_at"]?.toLong() ?: (System.currentTimeMillis() / 1000)
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }

        private fun parameters(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val name = it.substringBefore('=')
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
    }
}
