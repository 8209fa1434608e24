package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCase
import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import rd.a_2

/**
 * ChangePasswordUseCaseImpl needs only UserRepository. Unlike the login factories, it requests no
 * RegisterMobileDeviceUseCase.
 */
internal object ChangePasswordUseCaseFactory : (a_2, od.a_2) -> ChangePasswordUseCase {
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ): ChangePasswordUseCase = ChangePasswordUseCaseImpl(scope.h<UserRepository>(UserRepository::class, null, null))
}
