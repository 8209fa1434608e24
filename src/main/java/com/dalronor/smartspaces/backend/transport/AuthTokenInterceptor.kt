package com.dalronor.smartspaces.backend.transport

import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds "Authorization: Bearer <access token>" of the stored token to every request but the token
 * grants (RestApi's oauth/token). Without a stored token the request goes out as it is.
 */
internal class AuthTokenInterceptor(private val observableAuthToken: ObservableAuthToken) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val accessToken = observableAuthToken.tokenOrNull()?.accessToken
        if (accessToken == null || request.url.encodedPath.endsWith(TOKEN_PATH)) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $accessToken").build())
    }

    private companion object {
        const val TOKEN_PATH = "/oauth/token"
    }
}
