/*
 * Supplies Koin with the expired token logout use case, which is built by calling its constructor
 * directly, with no separate implementation class.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.user.internal.LogoutIfAuthTokenIsExpiredUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LogoutIfAuthTokenIsExpiredUseCaseDefinition :
    (Scope, DefinitionParameters) -> LogoutIfAuthTokenIsExpiredUseCase {
    /**
     * Needs only the user repository from the scope; the parameters are ignored.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): LogoutIfAuthTokenIsExpiredUseCase =
        LogoutIfAuthTokenIsExpiredUseCase(scope.get<UserRepository>())
}
