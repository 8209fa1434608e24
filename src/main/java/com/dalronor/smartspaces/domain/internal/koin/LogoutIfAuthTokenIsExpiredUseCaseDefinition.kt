package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.user.internal.LogoutIfAuthTokenIsExpiredUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import od.a_2
import org.koin.core.scope.Scope

/**
 * Needs only the user repository; resolving fails if no UserRepository definition is reachable
 * from the scope.
 */
internal object LogoutIfAuthTokenIsExpiredUseCaseDefinition :
    (Scope, a_2) -> LogoutIfAuthTokenIsExpiredUseCase {
    override fun invoke(scope: Scope, parametersHolder: a_2): LogoutIfAuthTokenIsExpiredUseCase =
        LogoutIfAuthTokenIsExpiredUseCase(scope.get<UserRepository>())
}
