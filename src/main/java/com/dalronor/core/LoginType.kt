/*
 * Represents the supported login modes and parses one from configuration strings.
 */
package com.dalronor.core

sealed class LoginType {
    object Internal : LoginType()

    /**
     * External is only a namespace, not a LoginType itself; the Token and OAuth objects inside it
     * are.
     */
    object External {
        object Token : LoginType()
        object OAuth : LoginType()
    }

    companion object {
        fun from(loginType: String, redirectScheme: String): LoginType {
            return when (loginType) {
                "internal" -> Internal
                "external_oauth" -> {
                    if (redirectScheme.isBlank()) {
                        throw IllegalArgumentException("app redirect scheme must not be blank for OAuth login")
                    }
                    External.OAuth
                }
                "external_token" -> External.Token
                else -> throw IllegalArgumentException("unkown type of login: $loginType")
            }
        }
    }
}
