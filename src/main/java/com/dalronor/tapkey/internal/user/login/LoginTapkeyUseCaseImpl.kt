/*
 * Logs a user in through a fixed sequence. It refuses when a user is already logged in, then
 * fetches an access token, then passes the token to the facade's login with a cancellation token
 * tied to the caller's job. Only one logged-in user is supported, so the check has to run first. A
 * failed token fetch is wrapped with a login message and the original throwable. The facade's
 * Result carries the user id.
 */
package com.dalronor.tapkey.internal.user.login

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.tapkey.internal.facade.CancellationTokenFactory
import com.dalronor.tapkey.internal.facade.TapkeyFacade

import kotlin.coroutines.coroutineContext

import timber.log.Timber

import com.dalronor.util.couroutine.jobIfAvailable

internal class LoginTapkeyUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade,
    private val isTapkeyUserLoggedInUseCase: IsTapkeyUserLoggedInUseCase,
    private val getTapkeyAccessToken: GetTapkeyAccessToken
) : LoginTapkeyUseCase {
    override suspend fun execute(): Result<String> {
        Timber.d("execute")

        // Running this check first means that no token is fetched while a user is already logged
        // in.
        if (isTapkeyUserLoggedInUseCase.execute()) {
            val exception =
                IllegalStateException("already logged in with Tapkey user - Dalronor does not support multiple logged in Tapkey users!")
            Timber.e(exception.message)
            return Result.Error(exception)
        }

        return when (val tapkeyAccessTokenResult = getTapkeyAccessToken.execute()) {
            is Result.Error -> Result.Error("could not login tapkey", tapkeyAccessTokenResult.throwable)
            is Result.Success -> {
                val tapkeyAccessToken = tapkeyAccessTokenResult.data

                Timber.d("Tapkey AccessToken received")

                // The token is created only after a token has been received, so it covers just the
                // facade login.
                val cancellationToken =
                    CancellationTokenFactory.create(coroutineContext.jobIfAvailable())

                // The user id is logged on success and the throwable on error. The Result of this
                // chain is what execute returns.
                tapkeyFacade
                    .logInAsync(tapkeyAccessToken, cancellationToken)
                    .onSuccess { userId -> Timber.d("login tapkey successful with userId: $userId") }
                    .onError { throwable -> Timber.e(throwable) }
            }
        }
    }
}
