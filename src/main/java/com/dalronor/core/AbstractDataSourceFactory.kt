/*
 * Adapts one paging DataSource into the DataSource.Factory form that paging APIs take.
 */
package com.dalronor.core

import androidx.paging.DataSource

object AbstractDataSourceFactory {

    fun <VALUE : Any> fromDataSource(dataSource: DataSource<String, VALUE>): DataSource.Factory<String, VALUE> {
        return object : DataSource.Factory<String, VALUE>() {
            override fun create(): DataSource<String, VALUE> {
                // Every create() hands back this same instance.
                return dataSource
            }
        }
    }
}
