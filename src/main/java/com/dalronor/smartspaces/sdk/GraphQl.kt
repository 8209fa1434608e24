package com.dalronor.smartspaces.sdk

import c4.l_2
import c4.m_2
import c4.o_2
import com.dalronor.response.Result
import kotlinx.coroutines.flow.Flow

/**
 * Each call wraps its outcome in Result; the interval overload keeps emitting a new Result into
 * the Flow every updateIntervalMillis.
 */
interface GraphQl {

    /**
     * Requests data using a graphql query, which will be executed on the backend.
     */
    suspend fun <D : m_2.b_2, T : Any, V : m_2.c_2> query(
            query: o_2<D, T, V>,
    ): Result<T>

    /**
     * Requests data using a graphql query, which will be executed on the backend.
     * The data is updated repeatedly at the interval passed as parameter.
     */
    fun <D : m_2.b_2, T : Any, V : m_2.c_2> query(
            query: o_2<D, T, V>,
            updateIntervalMillis: Long
    ): Flow<Result<T>>

    /**
     * Mutates data using a graphql mutation, which will be executed on the backend
     */
    suspend fun <D : m_2.b_2, T : Any, V : m_2.c_2> mutate(
            mutation: l_2<D, T, V>,
    ): Result<T>
}
