/*
 * Exposes the open payload data source as a single property.
 */
package com.dalronor.smartspaces.payload

internal interface PayloadDataSourceFactory {
    val openPayloadDataSource: OpenPayloadDataSource
}
