/*
 * Reduces the logged-in-user lookup to a Boolean that is true when dataOrNull holds a user. The
 * login use case uses it to refuse a second login.
 */
package com.dalronor.tapkey.internal.user.login

import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCase

class IsTapkeyUserLoggedInUseCaseImpl(
    private val getLoggedInTapkeyUserUseCase: GetLoggedInTapkeyUserUseCase
) : IsTapkeyUserLoggedInUseCase {
    override fun execute(): Boolean {
        return getLoggedInTapkeyUserUseCase.execute().dataOrNull != null
    }
}
