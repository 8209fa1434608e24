/*
 * Contract for polling the Tapkey trust service, returning success or error.
 */
package com.dalronor.tapkey.internal

import com.dalronor.response.Result

interface PollTapkeyTrustServiceUseCase {
    suspend fun execute(): Result<Unit>
}
