package com.dalronor.smartspaces.backend.booking

import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.booking.internal.BookingRepository

/**
 * The GraphQL side of BookingRepository, which has no members yet.
 */
internal class BookingRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource
) : BookingRepository
