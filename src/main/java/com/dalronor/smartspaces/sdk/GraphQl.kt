package com.dalronor.smartspaces.sdk

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.response.Result
import kotlinx.coroutines.flow.Flow

/**
 * Each call wraps its outcome in Result; the interval overload keeps emitting a new Result into
 * the Flow every updateIntervalMillis.
 */
interface GraphQl {

    /**
     * Requests data using a graphql query, which will be executed on the backend.
     */
    suspend fun <D : Operation.Data, T, V : Operation.Variables> query(
            query: Query<D, T, V>,
    ): Result<T>

    /**
     * Requests data using a graphql query, which will be executed on the backend.
     * The data is updated repeatedly at the interval passed as parameter.
     */
    fun <D : Operation.Data, T, V : Operation.Variables> query(
            query: Query<D, T, V>,
            updateIntervalMillis: Long
    ): Flow<Result<T>>

    /**
     * Mutates data using a graphql mutation, which will be executed on the backend
     */
    suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(
            mutation: Mutation<D, T, V>,
    ): Result<T>
}
