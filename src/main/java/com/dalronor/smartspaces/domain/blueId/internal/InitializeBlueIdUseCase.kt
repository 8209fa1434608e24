/*
 * An initialization use case whose suspend execute returns a Result of String.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result

internal interface InitializeBlueIdUseCase {
    suspend fun execute(): Result<String>
}
