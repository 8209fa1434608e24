package com.dalronor.smartspaces.backend.schedule

import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository

/**
 * The GraphQL side of ScheduleRepository, which has no members yet.
 */
internal class ScheduleRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource
) : ScheduleRepository
