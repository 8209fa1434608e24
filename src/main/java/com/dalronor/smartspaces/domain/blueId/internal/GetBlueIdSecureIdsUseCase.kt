/*
 * Exposes the current set of secure object IDs as a Flow.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import kotlinx.coroutines.flow.Flow

internal interface GetBlueIdSecureIdsUseCase {
    fun getSecureObjectIdsFlow(): Flow<Set<String>>
}
