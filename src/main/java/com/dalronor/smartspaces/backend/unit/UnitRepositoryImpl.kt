package com.dalronor.smartspaces.backend.unit

import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository

/**
 * The GraphQL side of UnitRepository, which has no members yet.
 */
internal class UnitRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource
) : UnitRepository
