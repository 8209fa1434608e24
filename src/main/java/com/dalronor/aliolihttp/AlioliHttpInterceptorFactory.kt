package com.dalronor.aliolihttp

import android.content.Context
import okhttp3.Interceptor

object AlioliHttpInterceptorFactory {

    /**
     * Nothing in the app reads what this hook adds, so the interceptor passes each request on
     * unchanged.
     */
    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context): Interceptor = Interceptor { chain -> chain.proceed(chain.request()) }
}
