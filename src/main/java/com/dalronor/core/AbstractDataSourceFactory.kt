package com.dalronor.core

import a3.d_2

object AbstractDataSourceFactory {

    fun <VALUE : Any> fromDataSource(dataSource: d_2<String, VALUE>): d_2.a_2<String, VALUE> {
        return object : d_2.a_2<String, VALUE>() {
            /**
             * Every create() call returns the same dataSource instance, never a new one.
             */
            override fun create(): d_2<String, VALUE> {
                return dataSource
            }
        }
    }
}
