/*
 * Implements the SDK's user manager. It maps the backend's status onto the user status, mirrors
 * that status and the backend's user into main-thread LiveData, and runs logins and logout. Each
 * login passes its use case's result through afterLogin, so the post-login work runs only after a
 * success. A logout, whether requested or triggered by a backend status, is guarded by a flag: it
 * publishes LoggingOut, does its work on a background coroutine, publishes NotLoggedIn, cancels
 * both cancellations and posts the dependency reload to the main thread.
 */
package com.dalronor.smartspaces.sdk.internal.usermanager

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalronor.observable.Cancellation
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.response.map
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.BackendStatus
import com.dalronor.smartspaces.backend.model.User as BackendUser
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCase
import com.dalronor.smartspaces.sdk.InternalUserManager
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.UserManager.Status
import com.dalronor.smartspaces.sdk.model.User
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import com.dalronor.util.koin.DependencyReload
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Follows the backend's status as the user's status. A logout, asked for or forced by the
 * backend, runs once: LoggingOut, the logout use cases, PostLogout, then NotLoggedIn, after which
 * this instance stops (stopTheWorld) and the SDK's dependencies are built anew.
 */
internal class UserManagerImpl(
    private val backend: BackendInterface,
    private val stopTheWorld: Cancellation,
    private val repositoryUpdateCancellation: Cancellation,
    private val destroyBlueIdUseCase: DestroyBlueIdUseCase,
    private val dependencyReload: DependencyReload,
    private val usernamePasswordLoginUseCase: UsernamePasswordLoginUseCase,
    private val oauthLoginUseCase: OAuthLoginUseCase,
    private val externalTokenLoginUseCase: ExternalTokenLoginUseCase,
    private val changePasswordUseCase: ChangePasswordUseCase,
    private val logoutUserUseCase: LogoutUserUseCase,
    private val postLogin: PostLogin,
    private val postLogout: PostLogout,
    private val isDebugApp: Boolean,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.background)
) : UserManager, InternalUserManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This flag is set by the first logout and never reset. It blocks further logouts and stops
     * backend statuses from overwriting LoggingOut and NotLoggedIn.
     */
    private val loggingOut = AtomicBoolean(false)
    /**
     * This is the source of the status; every non-null value set here is forwarded to the status
     * LiveData by the observer in init.
     */
    private val status = MutableObservableData<Status>()
    private val mutableStatusLiveData = MutableLiveData<Status>()
    private val mutableUserLiveData = MutableLiveData<Response<User, Void?>>()

    override val userStatusObservable: ObservableData<Status> = status
    override val statusLiveData: LiveData<Status> = mutableStatusLiveData
    override val userLiveData: LiveData<Response<User, Void?>> = mutableUserLiveData

    init {
        // Null values are skipped, so the LiveData only receives actual statuses.
        status.observe { it?.let { value -> mutableStatusLiveData.update(value) } }
        // Backend statuses are observed until stopTheWorld is cancelled at the end of a logout.
        Transformations.observeNotNull(backend.status, stopTheWorld) { onBackendStatus(it) }
        // The user is mapped through nullable backend attributes, so a missing attributes object
        // gives a null name and email.
        Transformations.observeNotNull(backend.getUser(), repositoryUpdateCancellation) { response ->
            // Data is null while the user loads or when loading failed.
            mutableUserLiveData.update(response.map { user: BackendUser? ->
                user?.let { User(it.id, it.attributes?.fullName, it.attributes?.email) }
            }!!)
        }
    }

    private fun onBackendStatus(backendStatus: BackendStatus) {
        if (loggingOut.get()) return
        // LoginFailed keeps its message as the NotLoggedIn message. ForceLogout and
        // EncryptionFailed start a logout that carries their reason and message.
        when (backendStatus) {
            BackendStatus.NotLoggedIn -> status.value = Status.NotLoggedIn(Status.Reason.NotLoggedIn, null)
            BackendStatus.Initializing -> status.value = Status.Initializing
            BackendStatus.Ready -> status.value = Status.Ready
            is BackendStatus.LoginFailed -> status.value = Status.NotLoggedIn(Status.Reason.LoginFailed, backendStatus.message)
            is BackendStatus.ForceLogout -> logout(Status.Reason.ForceLogout, backendStatus.message)
            is BackendStatus.EncryptionFailed -> logout(Status.Reason.EncryptionFailed, backendStatus.message)
        }
    }

    override suspend fun usernamePasswordLogin(username: String, password: String) =
        afterLogin(usernamePasswordLoginUseCase.execute(username, password))

    override suspend fun oAuthLogin(redirectUri: String) = afterLogin(oauthLoginUseCase.execute(redirectUri))

    override suspend fun externalTokenLogin(authenticationToken: String) =
        afterLogin(externalTokenLoginUseCase.execute(authenticationToken))

    override suspend fun changePassword(currentPassword: String, newPassword: String) =
        changePasswordUseCase.execute(currentPassword, newPassword)

    override fun logout() = logout(Status.Reason.Logout, null)

    private suspend fun afterLogin(result: Result<Unit>): Result<Unit> {
        // Only a Success runs the post-login work. The result is returned unchanged either way.
        if (result is Result.Success) postLogin.doAfterLogin(isDebugApp)
        return result
    }

    private fun logout(reason: Status.Reason, message: String?) {
        // compareAndSet lets exactly one caller through. For example, if a user logout races a
        // ForceLogout, the later one returns at once.
        if (!loggingOut.compareAndSet(false, true)) return
        status.value = Status.LoggingOut(reason, message)
        coroutineScope.launch {
            // A failure in any of the three steps is only logged, so NotLoggedIn and the teardown
            // still follow; a failing step skips the steps after it.
            runCatching {
                logoutUserUseCase.execute()
                destroyBlueIdUseCase.executeAsync()
                postLogout.doAfterLogout()
            }.onFailure { Timber.e(it, "logout") }
            status.value = Status.NotLoggedIn(reason, message)
            // Cancelling these ends the backend status and user observations set up in init.
            stopTheWorld.cancel()
            repositoryUpdateCancellation.cancel()
            // The reload is posted to the main looper, so it runs on the main thread after the
            // work already queued there.
            mainHandler.post { dependencyReload.onReloadDependencies() }
        }
    }

    // Values reach the LiveData in the order they were set: at once on the main thread, else
    // through the main looper.
    private fun <T> MutableLiveData<T>.update(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else mainHandler.post { setValue(value) }
    }
}
