/*
 * Gives the logged-in Tapkey user a fresh access token from the backend. The user is looked up
 * first, so no token is fetched when nobody is logged in. Unlike in logout, that case is an error
 * here. A failed token fetch is wrapped together with its cause, and the facade's result is
 * returned unchanged.
 */
package com.dalronor.tapkey.internal.user.update

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCase

internal class UpdateTapkeyAccessTokenUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade,
    private val getLoggedInTapkeyUserUseCase: GetLoggedInTapkeyUserUseCase,
    private val getTapkeyAccessToken: GetTapkeyAccessToken
) : UpdateTapkeyAccessTokenUseCase {
    /** Hands the logged-in Tapkey user a fresh access token from the backend. */
    override suspend fun execute(): Result<Unit> {
        val user = when (val result = getLoggedInTapkeyUserUseCase.execute()) {
            is Result.Error -> return result
            is Result.Success -> result.data ?: return Result.Error("no Tapkey user logged in")
        }
        return when (val token = getTapkeyAccessToken.execute()) {
            is Result.Error -> Result.Error("update tapkey accesstoken failed", token.throwable)
            is Result.Success -> tapkeyFacade.updateAccessToken(user, token.data)
        }
    }
}
