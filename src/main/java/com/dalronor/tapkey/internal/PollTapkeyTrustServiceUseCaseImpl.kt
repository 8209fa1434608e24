/*
 * Implements the trust service poll by delegating straight to the Tapkey facade and passing its
 * result through unchanged.
 */
package com.dalronor.tapkey.internal

import com.dalronor.response.Result
import com.dalronor.tapkey.internal.facade.TapkeyFacade

class PollTapkeyTrustServiceUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade
) : PollTapkeyTrustServiceUseCase {
    override suspend fun execute(): Result<Unit> = tapkeyFacade.pollTapkeyTrustService()
}
