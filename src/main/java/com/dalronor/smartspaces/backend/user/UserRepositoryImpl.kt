/*
 * Implements UserRepository mostly by delegation. Login, logout, token expiry and refresh go to
 * AuthenticationRepository, and password changes go to BackendUserRepository. getUser runs a
 * GraphQL query backed by an in-memory Cache. Login calls are moved onto the background
 * dispatcher.
 */
package com.dalronor.smartspaces.backend.user

import com.dalronor.observable.Cancellation
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.user.GetUserQuery
import com.dalronor.smartspaces.backend.AuthenticationRepository
import com.dalronor.smartspaces.backend.Cache
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.smartspaces.domain.user.internal.User
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource,
    cancellation: Cancellation,
    private val authenticationRepository: AuthenticationRepository,
    private val backendUserRepository: BackendUserRepository
) : UserRepository {

    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> =
        backendUserRepository.changePassword(currentPassword, newPassword)

    override suspend fun externalTokenLogin(authenticationToken: String) =
        withContext(Dispatchers.background) {
            authenticationRepository.externalTokenLogin(authenticationToken)
        }

    /**
     * Holds the last successfully mapped user and is reused by getUser. It is an internal var, so
     * code in the same module can read or replace it.
     */
    internal var userCache = Cache<User>(cancellation)

    override fun forceLogout(reason: String) {
        authenticationRepository.forceLogout(reason)
    }

    override suspend fun getUser(): Result<User> {
        // A cached user returns at once without querying the network.
        userCache.value()?.run {
            return Result.Success(this)
        }
        val result = graphQlDataSource.query(GetUserQuery(), false)
            .mapData {
                // The cache is written only when the viewer maps to a non-null User. A missing
                // viewer leaves the cache unchanged and gives Success with null data.
                UserMapper.toUser(it)?.apply { userCache.setValue(this) }
            }
        // Success with null data becomes an Error, so callers never receive a Success without a
        // User. Errors pass through as they are.
        return when (result) {
            is Result.Error -> result
            is Result.Success -> result.data?.let { Result.Success(it) } ?: Result.Error("could not fetch user")
        }
    }

    override fun isAuthTokenExpired() = authenticationRepository.isTokenExpired()

    override suspend fun oAuthLogin(redirectedUri: String) =
        withContext(Dispatchers.background) {
            authenticationRepository.oAuthLogin(redirectedUri)
        }

    /**
     * Unlike the login calls, refresh has no withContext wrapper and runs on the caller's
     * dispatcher.
     */
    override suspend fun refreshAuthToken() = authenticationRepository.refresh()

    override suspend fun usernamePasswordLogin(username: String, password: String) =
        withContext(Dispatchers.background) {
            authenticationRepository.usernamePasswordLogin(username, password)
        }

}
