/*
 * Checks the facade's user list: two or more users give an Error, one user gives Success with that
 * user, and an empty list gives Success(null).
 */
package com.dalronor.tapkey.internal.user

import com.dalronor.response.Result
import com.dalronor.tapkey.internal.facade.TapkeyFacade

class GetLoggedInTapkeyUserUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade
) : GetLoggedInTapkeyUserUseCase {
    override fun execute(): Result<TapkeyUser?> {
        val users = tapkeyFacade.users

        if (users.size > 1) {
            return Result.Error(IllegalStateException("${users.size} tapkey users logged in, but max 1 is allowed!"))
        }

        return Result.Success(users.singleOrNull())
    }
}
