package com.dalronor.smartspaces.backend.transport.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.dalronor.response.Result

/**
 * Runs a mutation of the SDK's public GraphQL API.
 */
class MutateUseCase(private val graphQlDataSource: GraphQlDataSource) {

    suspend fun <D : Operation.Data, T, V : Operation.Variables> execute(mutation: Mutation<D, T, V>): Result<T> =
        graphQlDataSource.mutate(mutation)
}
