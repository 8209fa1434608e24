package com.dalronor.smartspaces.backend.transport

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.CacheControl
import okhttp3.Interceptor

/**
 * The caching hooks of the OkHttpClient: [network] goes first among the network interceptors and
 * lets the client's HTTP cache keep each answer that sets no caching rule (always revalidated
 * online); [application] goes first among the application interceptors and, while the device is
 * offline, answers from that cache.
 */
internal class FunkyCachingInterceptor(private val context: Context) {

    val application: Interceptor = Interceptor { chain ->
        val request = if (isOnline()) chain.request()
        else chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        chain.proceed(request)
    }

    val network: Interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        if (response.header("Cache-Control") != null) response
        else response.newBuilder().header("Cache-Control", "private, max-age=0").build()
    }

    @Suppress("DEPRECATION")
    private fun isOnline(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
