/*
 * Builds a Koin graph for SDK tests without the SDK builder. sdkTestGraph joins the backend, data,
 * utils and encryption modules with a few base singles and any extra modules, and registers the
 * result with Kointainer. userModules supplies extra modules for a logged-in user: use-case
 * factories, PostLogin and PostLogout, activity callbacks and UserManagerImpl, plus the Tapkey and
 * BlueID modules. userModules also initialises the test WorkManager, so it must run before
 * anything resolves WorkManager. runTapkeyLoginWork then runs the LoginTapkeyWorker that a login
 * enqueued, since Robolectric executes no jobs by itself.
 */
package com.dalronor.testing

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.blueid.koin.BlueIdKoinModule
import com.dalronor.smartspaces.domain.internal.koin.ChangePasswordUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.DestroyBlueIdUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.ExternalTokenLoginUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.InitializeBlueIdUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.IsBlueIdInitializedUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.LogoutIfAuthTokenIsExpiredUseCaseDefinition
import com.dalronor.smartspaces.domain.internal.koin.LogoutUserUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.OAuthLoginUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.PostBlueIdDeviceIdUseCaseFactory
import com.dalronor.smartspaces.domain.internal.koin.UsernamePasswordLoginUseCaseFactory
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.smartspaces.sdk.InternalUserManager
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.BlueIdActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.RefreshAuthTokenLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.TapkeyActivityLifecycleCallbacksImpl
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogin
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLoginImpl
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogout
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogoutImpl
import com.dalronor.smartspaces.sdk.internal.usermanager.UserManagerImpl
import com.dalronor.tapkey.koin.TapkeyKoinModule
import com.dalronor.util.koin.DependencyReload
import com.dalronor.util.koin.Kointainer
import com.dalronor.encryption.koin.EncryptionKoinModule
import com.jakewharton.threetenabp.AndroidThreeTen
import com.dalronor.libs.time.AndroidTimeProvider
import com.dalronor.libs.time.Time
import com.dalronor.observable.Cancellation
import com.dalronor.smartspaces.backend.dependecies.BackendKoinModule
import com.dalronor.smartspaces.data.koin.DataKoinModule
import com.dalronor.smartspaces.domain.internal.koin.RegisterMobileDeviceUseCaseFactory
import com.dalronor.util.koin.UtilsKoinModule
import okhttp3.CertificatePinner
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * Used by both the backend modules and RegisterMobileDeviceUseCaseFactory, so both send the same
 * client id.
 */
const val CLIENT_ID = "smartworkspace-app"

/**
 * The backend's modules with the singles the SDK container adds beside them, and the given modules;
 * Kointainer holds the container, as Kreator has it. ThreeTen's time zones are set up first, as
 * SmartSpacesSdk.Builder.build() does.
 */
fun sdkTestGraph(app: Application, baseUrl: String, vararg extra: Module): Koin = koinApplication {
    // Runs inside the koinApplication block before any module is loaded.
    AndroidThreeTen.init(app)
    // The list holds the base module and three others first, then the backend's modules for
    // baseUrl with the default CertificatePinner and an empty map, then extra.
    modules(
        listOf(
            module {
                // The Application is bound as Context; the WorkManager single in userModules
                // resolves it through this binding.
                single<Context> { app }
                single { Cancellation() }
                single<Time.TimeProvider> { AndroidTimeProvider }
                // A factory, so each get builds a new use case.
                factory(definition = RegisterMobileDeviceUseCaseFactory(CLIENT_ID))
            },
            DataKoinModule.module(app),
            UtilsKoinModule.module(app),
            EncryptionKoinModule.module()
        ) + BackendKoinModule.allModules(baseUrl.toHttpUrl(), CLIENT_ID, CertificatePinner.DEFAULT, emptyMap()) + extra
    )
}.also(Kointainer::init).koin

/**
 * UserManagerImpl with the user and BlueID use cases, PostLogin, PostLogout and the activity
 * callbacks, as SdkKoinModule and DomainKoinModule define them, with Tapkey's and BlueID's modules.
 * The WorkManager is the test one.
 */
fun userModules(app: Application, dependencyReload: DependencyReload, isDebugApp: Boolean): Array<Module> {
    // Initialised before the modules are built, so the WorkManager single below returns the test
    // instance.
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    return (listOf(module {
        factory(definition = UsernamePasswordLoginUseCaseFactory)
        factory(definition = OAuthLoginUseCaseFactory)
        factory(definition = ExternalTokenLoginUseCaseFactory)
        factory(definition = ChangePasswordUseCaseFactory)
        factory(definition = LogoutUserUseCaseFactory)
        factory(definition = LogoutIfAuthTokenIsExpiredUseCaseDefinition)
        factory(definition = InitializeBlueIdUseCaseFactory)
        factory(definition = IsBlueIdInitializedUseCaseFactory)
        factory(definition = DestroyBlueIdUseCaseFactory)
        factory(definition = PostBlueIdDeviceIdUseCaseFactory)
        // A single, so PostLogin, PostLogout and the rest share one WorkManager.
        single { WorkManager.getInstance(get<Context>()) }
        // All six constructor arguments are resolved by type from the graph.
        factory<PostLogout> { PostLogoutImpl(get(), get(), get(), get(), get(), get()) }
        factory<PostLogin> {
            PostLoginImpl(
                workManager = get(),
                context = get(),
                tapkeyActivityLifecycleCallbacks = get(),
                refreshAuthTokenLifecycleCallbacks = get(),
                blueIDActivityLifecycleCallbacks = get()
            )
        }
        // The UserManager is passed lazily because UserManagerImpl needs PostLogin, PostLogin
        // needs these callbacks, and an eager get here would close that loop.
        single { TapkeyActivityLifecycleCallbacksImpl(get(), lazy { get<UserManager>() }, get()) }
        single { BlueIdActivityLifecycleCallbacks(isBlueIdInitializedUseCase = get(), initializeBlueIdUseCase = get()) }
        single { RefreshAuthTokenLifecycleCallbacks(logoutIfAuthTokenIsExpiredUseCase = get()) }
        // One instance is bound under both UserManager and InternalUserManager, so either lookup
        // yields the same object. dependencyReload and isDebugApp come from the caller, not from
        // the graph.
        single {
            UserManagerImpl(
                backend = get(),
                stopTheWorld = get(),
                repositoryUpdateCancellation = get(),
                destroyBlueIdUseCase = get(),
                dependencyReload = dependencyReload,
                usernamePasswordLoginUseCase = get(),
                oauthLoginUseCase = get(),
                externalTokenLoginUseCase = get(),
                changePasswordUseCase = get(),
                logoutUserUseCase = get(),
                postLogin = get(),
                postLogout = get(),
                isDebugApp = isDebugApp
            )
        } bind UserManager::class bind InternalUserManager::class
    }) + TapkeyKoinModule.allModules(app) + BlueIdKoinModule.allModules()).toTypedArray()
}

/**
 * The Tapkey login work the app enqueued at its login, run as the system runs it once the network is
 * there (Robolectric runs no jobs): its worker from the app's worker factory.
 */
fun runTapkeyLoginWork(app: Application, workManager: WorkManager): ListenableWorker.Result {
    // The single ENQUEUED work carrying the worker's tag; null when there is none or more than
    // one.
    fun enqueued() = workManager.getWorkInfosByTag(LoginTapkeyWorker.CLASS_NAME).get().singleOrNull { it.state == WorkInfo.State.ENQUEUED }
    // Login enqueues the work asynchronously, so the looper runs until the work appears.
    awaitTrue { enqueued() != null }
    val work = enqueued()!!
    // The worker gets the enqueued work's id and tags and the app's worker factory; the cast fails
    // for an application that is not a Configuration.Provider.
    val worker = TestListenableWorkerBuilder.from(app, LoginTapkeyWorker::class.java).setId(work.id).setTags(work.tags.toList())
        .setWorkerFactory((app as Configuration.Provider).workManagerConfiguration.workerFactory).build()
    // doWork runs on another thread through await while the main looper keeps turning; its Result
    // is returned to the caller.
    return await { worker.doWork() }
}
