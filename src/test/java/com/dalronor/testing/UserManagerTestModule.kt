package com.dalronor.testing

import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.internal.koin.ChangePasswordUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.ExternalTokenLoginUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.LogoutIfAuthTokenIsExpiredUseCaseDefinition
import com.dalronor.smartspaces.domain.internal.koin.LogoutUserUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.OAuthLoginUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.UsernamePasswordLoginUseCaseFactory
import com.dalronor.smartspaces.sdk.InternalUserManager
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogin
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogout
import com.dalronor.smartspaces.sdk.internal.usermanager.UserManagerImpl
import com.dalronor.util.koin.DependencyReload
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * UserManagerImpl as SdkKoinModule builds it, with the domain's user definitions. PostLogin,
 * PostLogout, BlueID's destroy and the container reload come with the SDK's assembly: here they
 * record their calls.
 */
fun userManagerTestModule(calls: MutableList<String>): Module = module {
    factory(definition = UsernamePasswordLoginUseCaseFactory)
    factory(definition = OAuthLoginUseCaseFactory)
    factory(definition = ExternalTokenLoginUseCaseFactory)
    factory(definition = ChangePasswordUseCaseFactory)
    factory(definition = LogoutUserUseCaseFactory)
    factory(definition = LogoutIfAuthTokenIsExpiredUseCaseDefinition)
    single {
        UserManagerImpl(
            backend = get(),
            stopTheWorld = get(),
            repositoryUpdateCancellation = get(),
            destroyBlueIdUseCase = object : DestroyBlueIdUseCase {
                override fun executeAsync() { calls += "destroyBlueId" }
            },
            dependencyReload = object : DependencyReload {
                override fun onReloadDependencies() { calls += "reload" }
            },
            usernamePasswordLoginUseCase = get(),
            oauthLoginUseCase = get(),
            externalTokenLoginUseCase = get(),
            changePasswordUseCase = get(),
            logoutUserUseCase = get(),
            postLogin = object : PostLogin {
                override suspend fun doAfterLogin(isDebugApp: Boolean) { calls += "postLogin $isDebugApp" }
            },
            postLogout = object : PostLogout {
                override suspend fun doAfterLogout() { calls += "postLogout" }
            },
            isDebugApp = true
        )
    } bind UserManager::class bind InternalUserManager::class
}
