package com.dalronor.smartworkspace.app.screens.alarm

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.smartspaces.apollo.SimpleOperation
import com.dalronor.smartspaces.apollo.obj
import com.dalronor.smartspaces.apollo.objects
import com.dalronor.smartspaces.apollo.string
import org.threeten.bp.Instant

/**
 * The viewer's alarms; startsAt is an ISO-8601 instant.
 */
class GetAlarmsQuery :
    SimpleOperation<List<Alarm>?>(
        "query GetAlarms { viewer { __typename alarms { __typename id title startsAt } } }",
        "GetAlarms",
        emptyMap(),
        { reader ->
            reader.obj("viewer") { viewer ->
                viewer.objects("alarms") { Alarm(it.string("id")!!, it.string("title").orEmpty(), Instant.parse(it.string("startsAt")!!).toEpochMilli()) }
            }
        }
    ), Query<SimpleOperation.Data<List<Alarm>?>, SimpleOperation.Data<List<Alarm>?>, Operation.Variables>
