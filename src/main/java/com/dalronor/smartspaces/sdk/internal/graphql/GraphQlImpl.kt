/*
 * Passes one-shot queries and mutations to their use cases. A query with an interval becomes a
 * cold flow that repeats it.
 */
package com.dalronor.smartspaces.sdk.internal.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.transport.graphql.MutateUseCase
import com.dalronor.smartspaces.backend.transport.graphql.QueryUseCase
import com.dalronor.smartspaces.sdk.GraphQl
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Runs the app's own operations on the backend; the polling query asks again every interval for
 * as long as the flow is collected.
 */
internal class GraphQlImpl(
    private val queryUseCase: QueryUseCase,
    private val mutateUseCase: MutateUseCase
) : GraphQl {

    override suspend fun <D : Operation.Data, T, V : Operation.Variables> query(query: Query<D, T, V>): Result<T> =
        queryUseCase.execute(query)

    override fun <D : Operation.Data, T, V : Operation.Variables> query(query: Query<D, T, V>, updateIntervalMillis: Long): Flow<Result<T>> = flow {
        // Loops until the collector cancels. Each result, success or error, is emitted before the
        // wait, so the first answer comes at once. With 1000 ms, each later request starts about a
        // second after the previous one finished.
        while (true) {
            emit(queryUseCase.execute(query))
            delay(updateIntervalMillis)
        }
    }

    override suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(mutation: Mutation<D, T, V>): Result<T> =
        mutateUseCase.execute(mutation)
}
