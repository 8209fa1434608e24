package com.dalronor.smartspaces.backend.transport

import android.content.Context
import java.io.File
import java.util.concurrent.ScheduledExecutorService
import okhttp3.Cache

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.cache.normalized.lru.EvictionPolicy
import com.apollographql.apollo.cache.normalized.lru.LruNormalizedCacheFactory
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the one OkHttpClient of the backend and the REST and GraphQL clients on top of it.
 */
internal object Transport {

    // The in-memory GraphQL cache that cache-first queries read; it lives as long as the client.
    private const val GRAPHQL_CACHE_BYTES = 2L * 1024 * 1024

    // The HTTP cache that FunkyCachingInterceptor answers from while offline.
    private const val HTTP_CACHE_BYTES = 10L * 1024 * 1024

    /**
     * Interceptors run in list order: [interceptors] once per call, [networkInterceptors] once per
     * request sent to the network.
     */
    fun createClient(
        context: Context,
        certificatePinner: CertificatePinner,
        interceptors: List<Interceptor>,
        networkInterceptors: List<Interceptor>
    ): OkHttpClient = OkHttpClient.Builder()
        .certificatePinner(certificatePinner)
        .cache(Cache(File(context.cacheDir, "http-cache"), HTTP_CACHE_BYTES))
        .apply {
            interceptors.forEach { addInterceptor(it) }
            networkInterceptors.forEach { addNetworkInterceptor(it) }
        }
        .build()

    /**
     * GraphQL goes to <baseHttpUrl>graphql over the same OkHttpClient; its callbacks run on the
     * backend's one executor thread.
     */
    fun createApolloClient(
        okHttpClient: OkHttpClient,
        executor: ScheduledExecutorService,
        baseHttpUrl: HttpUrl,
        apolloTypeAdapters: Map<ScalarType, CustomTypeAdapter<*>>
    ): ApolloClient = ApolloClient.builder()
        .okHttpClient(okHttpClient)
        .dispatcher(executor)
        .serverUrl(baseHttpUrl.resolve("graphql")!!)
        .normalizedCache(LruNormalizedCacheFactory(EvictionPolicy.builder().maxSizeBytes(GRAPHQL_CACHE_BYTES).build()))
        .apply {
            @Suppress("UNCHECKED_CAST")
            apolloTypeAdapters.forEach { (type, adapter) -> addCustomTypeAdapter(type, adapter as CustomTypeAdapter<Any>) }
        }
        .build()

    /**
     * The REST calls of [RestApi]; a `suspend fun x(): Result<T>` answers Result.Error instead of
     * throwing (see [ResultCallAdapterFactory]).
     */
    fun createService(okHttpClient: OkHttpClient, baseHttpUrl: HttpUrl, responseErrorHandler: ResponseErrorHandler): RestApi =
        Retrofit.Builder()
            .baseUrl(baseHttpUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(responseErrorHandler.gson))
            .addCallAdapterFactory(ResultCallAdapterFactory(responseErrorHandler))
            .build()
            .create(RestApi::class.java)
}
