/*
 * Turns Apollo's callback-based calls into suspending calls that answer a Result. query chooses a
 * cache-first or network-only fetcher, and mutate sends the mutation as it is. Both end in await,
 * which enqueues the call and resumes the coroutine from Apollo's callback. toResult maps an
 * answer and toException maps a failure, and both pass errors through ResponseErrorHandler, so
 * GraphQL errors, HTTP errors and network failures come back as Result.Error.
 */
package com.dalronor.smartspaces.backend.transport.graphql

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.apollographql.apollo.exception.ApolloHttpException
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.transport.ResponseErrorHandler
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GraphQlDataSourceImpl(
    private val apolloClient: ApolloClient,
    private val responseErrorHandler: ResponseErrorHandler
) : GraphQlDataSource {

    /**
     * toBuilder copies the prepared call so that its fetcher can be swapped. With cacheFirst
     * false, the in-memory cache is not read first; QueryUseCase relies on this for polling.
     */
    override suspend fun <D : Operation.Data, T, V : Operation.Variables> query(
        query: Query<D, T, V>,
        cacheFirst: Boolean
    ): Result<T> = apolloClient.query(query).toBuilder()
        .responseFetcher(if (cacheFirst) ApolloResponseFetchers.CACHE_FIRST else ApolloResponseFetchers.NETWORK_ONLY)
        .build()
        .await()

    override suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(mutation: Mutation<D, T, V>): Result<T> =
        apolloClient.mutate(mutation).await()

    // Cancelling the coroutine cancels the Apollo call.
    private suspend fun <T> ApolloCall<T>.await(): Result<T> = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancel() }
        enqueue(object : ApolloCall.Callback<T>() {
            override fun onResponse(response: Response<T>) {
                // Apollo may call back after the coroutine was cancelled; isActive skips the
                // resume in that case.
                if (continuation.isActive) continuation.resume(toResult(response))
            }

            override fun onFailure(e: ApolloException) {
                if (continuation.isActive) continuation.resume(Result.Error(toException(e)))
            }
        })
    }

    /**
     * Errors take precedence over data, so an answer with partial data and errors is still
     * Result.Error.
     */
    private fun <T> toResult(response: Response<T>): Result<T> {
        val errors = response.errors
        val data = response.data
        return when {
            !errors.isNullOrEmpty() -> Result.Error(responseErrorHandler.toException(errors))
            // With no errors and no data, there is nothing to hand back, so a plain message error
            // is used.
            data == null -> Result.Error("GraphQL answer without data")
            else -> Result.Success(data)
        }
    }

    // The body of an HTTP error is still unread here and may hold a JSON:API error document.
    private fun toException(e: ApolloException): Exception = when (e) {
        is ApolloHttpException -> responseErrorHandler.toException(e.code(), e.message(), e.rawResponse()?.body?.string())
        else -> e
    }
}
