package com.dalronor.smartspaces.backend.transport.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.response.Result

/**
 * Runs GraphQL operations against the backend. An answer with GraphQL errors, an HTTP error or a
 * network failure gives Result.Error.
 */
interface GraphQlDataSource {

    /**
     * With [cacheFirst] an answer already in the (in-memory) cache is returned without asking the
     * backend; otherwise the backend is asked and the cache updated.
     */
    suspend fun <D : Operation.Data, T, V : Operation.Variables> query(
        query: Query<D, T, V>,
        cacheFirst: Boolean = true
    ): Result<T>

    suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(mutation: Mutation<D, T, V>): Result<T>
}
