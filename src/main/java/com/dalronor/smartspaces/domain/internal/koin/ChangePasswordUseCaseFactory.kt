/*
 * Builds a ChangePasswordUseCase for Koin: the object has the same shape as Koin's definition
 * lambda, and each call resolves a UserRepository from the calling scope and wraps it in
 * ChangePasswordUseCaseImpl.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCase
import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.scope.Scope

internal object ChangePasswordUseCaseFactory : (Scope, org.koin.core.parameter.DefinitionParameters) -> ChangePasswordUseCase {
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ): ChangePasswordUseCase = ChangePasswordUseCaseImpl(scope.get<UserRepository>(UserRepository::class, null, null))
}
