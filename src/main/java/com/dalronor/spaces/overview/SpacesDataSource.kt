/*
 * Fetches the user's spaces with one GraphQL query and maps the answer to Space objects.
 */
package com.dalronor.spaces.overview

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.SimpleOperation
import com.dalronor.smartspaces.apollo.obj
import com.dalronor.smartspaces.apollo.objects
import com.dalronor.smartspaces.apollo.string
import com.dalronor.smartspaces.sdk.GraphQl

data class Space(val id: String, val name: String)

/**
 * The user's spaces, asked from the backend through the SDK's GraphQl.
 */
class SpacesDataSource(private val graphQl: GraphQl) {

    /**
     * mapData turns a missing list into an empty one.
     */
    suspend fun getSpaces(): Result<List<Space>> = graphQl.query(GetSpacesQuery()).mapData { it?.value.orEmpty() }
}

/**
 * Each space needs an id, and a missing one throws at !!, while a missing name becomes an empty
 * string.
 */
class GetSpacesQuery :
    SimpleOperation<List<Space>?>(
        "query GetSpaces { viewer { __typename spaces { __typename id name } } }",
        "GetSpaces",
        emptyMap(),
        { reader -> reader.obj("viewer") { viewer -> viewer.objects("spaces") { Space(it.string("id")!!, it.string("name").orEmpty()) } } }
    ), Query<SimpleOperation.Data<List<Space>?>, SimpleOperation.Data<List<Space>?>, Operation.Variables>
