package com.dalronor.smartspaces.backend.transport

import com.dalronor.libs.time.Time
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A network interceptor that compares the Date header of each response with the device clock.
 */
class ServerTimeInterceptor(private val timeProvider: Time.TimeProvider) : Interceptor {

    /**
     * Server time minus device time in milliseconds, from the latest response with a Date header;
     * 0 before any. The header has whole seconds, so the value is exact to about a second.
     */
    @Volatile
    var difference: Long = 0
        private set

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response.headers.getDate("Date")?.let {
            difference = it.time - timeProvider.currentTimeMillis()
        }
        return response
    }
}
