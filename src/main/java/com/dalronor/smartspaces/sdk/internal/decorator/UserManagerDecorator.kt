/*
 * Routes every UserManager call to the instance returned by instance(), so the implementation can
 * be swapped behind one stable object. Status comes from a single MediatorLiveData that moves its
 * subscription to the new instance's statusLiveData on each change of instanceLiveData(). Each
 * status value passes through processStatus before it is emitted.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.model.User

import org.koin.core.Koin

internal class UserManagerDecorator(first: UserManager) : AbstractDecorator<UserManager>(first), UserManager {

    /**
     * Built once at construction, so statusLiveData hands out the same object across swaps and
     * observers never need to re-subscribe.
     */
    private val status = initStatus()

    // Follows the status of whichever UserManager instance is currently active.
    private fun initStatus(): LiveData<UserManager.Status> {
        val mediatorResult = MediatorLiveData<UserManager.Status>()
        mediatorResult.addSource(instanceLiveData(), object : Observer<UserManager?> {

            // The field is shadowed by the local at onChanged; this only silences that warning.
            @Suppress("NAME_SHADOWING")
            private var source: LiveData<UserManager.Status>? = null

            override fun onChanged(instance: UserManager?) {
                val source = instance?.statusLiveData
                // An unchanged source, including null to null, must return early: MediatorLiveData
                // throws if the same source is added again with a different observer.
                if (this.source == source) {
                    return
                }
                val oldSource = this.source
                // Detaching the old stream first stops a swapped-out instance from feeding the
                // mediator.
                if (oldSource != null) {
                    mediatorResult.removeSource(oldSource)
                }
                this.source = source
                // With a null instance no source is attached, and the last emitted status stays as
                // the value.
                if (source != null) {
                    // mediatorResult.value is the previously emitted status; for example,
                    // LoggingOut(reason R, message M) followed by NotLoggedIn is emitted as
                    // NotLoggedIn(R, M).
                    mediatorResult.addSource(source) { status ->
                        mediatorResult.setValue(processStatus(status, mediatorResult.value))
                    }
                }
            }
        })

        return mediatorResult
    }

    override suspend fun changePassword(currentPassword: String, newPassword: String) =
            instance().changePassword(currentPassword, newPassword)

    override suspend fun externalTokenLogin(authenticationToken: String) =
            instance().externalTokenLogin(authenticationToken)

    override val statusLiveData: LiveData<UserManager.Status> get() = status

    override val userLiveData: LiveData<Response<User, Void?>> get() = nullValueOnSwap { it.userLiveData }

    override fun logout() = instance().logout()

    override suspend fun oAuthLogin(redirectUri: String) =
            instance().oAuthLogin(redirectUri)

    override fun swap(koin: Koin) {
        // Resolves a UserManager from Koin with no qualifier or parameters and passes it to the
        // base swap.
        swap(koin.get<UserManager>(UserManager::class, null, null))
    }

    override suspend fun usernamePasswordLogin(username: String, password: String) =
            instance().usernamePasswordLogin(username, password)

    companion object {
        // A NotLoggedIn that follows a LoggingOut keeps the logout's reason and message.
        internal fun processStatus(newStatus: UserManager.Status, oldStatus: UserManager.Status?): UserManager.Status =
            when {
                oldStatus is UserManager.Status.LoggingOut && newStatus is UserManager.Status.NotLoggedIn ->
                    UserManager.Status.NotLoggedIn(oldStatus.reason, oldStatus.message)
                else -> newStatus
            }
    }
}
