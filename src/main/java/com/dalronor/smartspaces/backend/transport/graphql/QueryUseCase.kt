package com.dalronor.smartspaces.backend.transport.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.response.Result

/**
 * Runs a query of the SDK's public GraphQL API. It always asks the backend, so repeated runs
 * (polling) see fresh data.
 */
class QueryUseCase(private val graphQlDataSource: GraphQlDataSource) {

    suspend fun <D : Operation.Data, T, V : Operation.Variables> execute(query: Query<D, T, V>): Result<T> =
        graphQlDataSource.query(query, false)
}
