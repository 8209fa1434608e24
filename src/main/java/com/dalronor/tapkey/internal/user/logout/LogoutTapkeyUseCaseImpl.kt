/*
 * Logs the current Tapkey user out through the facade and treats a missing user as success. An
 * error from the lookup is returned as is. The logout gets a cancellation token built from the
 * calling coroutine's job, or from null when the context has no job.
 */
package com.dalronor.tapkey.internal.user.logout

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.tapkey.internal.facade.CancellationTokenFactory
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCase
import com.dalronor.util.couroutine.jobIfAvailable
import kotlin.coroutines.coroutineContext

internal class LogoutTapkeyUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade,
    private val getLoggedInTapkeyUserUseCase: GetLoggedInTapkeyUserUseCase
) : LogoutTapkeyUseCase {
    /** Logs the Tapkey user out; with nobody logged in there is nothing to do. */
    override suspend fun execute(): Result<Unit> =
        when (val user = getLoggedInTapkeyUserUseCase.execute()) {
            is Result.Error -> user
            is Result.Success -> user.data
                ?.let { tapkeyFacade.logOutAsync(it, CancellationTokenFactory.create(coroutineContext.jobIfAvailable())) }
                ?: Result.Success(Unit)
        }
}
