/*
 * Forwards GraphQL queries and mutations to the GraphQl instance currently held, looking it up
 * again on each call so later calls reach a swapped-in instance.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.smartspaces.sdk.GraphQl
import org.koin.core.Koin

internal class GraphQlDecorator(first: GraphQl) : AbstractDecorator<GraphQl>(first), GraphQl {

  override fun swap(koin: Koin) = swap(koin.get<GraphQl>())

  override suspend fun <D : Operation.Data, T, V : Operation.Variables> query(query: Query<D, T, V>) = instance().query(query)

  /**
   * This overload's result comes from the instance held at call time and is not rebound after a
   * swap.
   */
  override fun <D : Operation.Data, T, V : Operation.Variables> query(
    query: Query<D, T, V>,
    updateIntervalMillis: Long
  ) = instance().query(query, updateIntervalMillis)

  override suspend fun <D : Operation.Data, T, V : Operation.Variables> mutate(mutation: Mutation<D, T, V>) = instance().mutate(mutation)
}
