/*
 * Logs a user in with a username and password, an OAuth redirect URI or an external token, and
 * renews the stored auth token through its refresh token. Each login path first refuses when
 * already logged in, then passes its Result<AuthToken> to handleLoginResult, which sets the
 * backend status to initializing and then either stores the token or reports the login failure.
 * refresh reads the stored token and hands it to exchangeToken, which retries on the background
 * dispatcher and forces a logout once its retries run out.
 */
package com.dalronor.smartspaces.backend

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.Cancellation
import com.dalronor.observable.MutableObservableData
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.AuthToken
import com.dalronor.smartspaces.backend.model.ExternalToken
import com.dalronor.smartspaces.backend.model.LoginData
import com.dalronor.smartspaces.backend.model.RefreshToken
import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.util.couroutine.BackgroundDispatcher

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

import timber.log.Timber

internal class AuthenticationRepository(
  private val clientId: String,
  private val observableAuthToken: ObservableAuthToken,
  private val cancellation: Cancellation,
  private val restApi: RestApi,
  private val observableBackendStatus: ObservableBackendStatus,
  private val encryptionRepository: EncryptionRepository,
  private val dispatcher: CoroutineDispatcher = with(BackgroundDispatcher) { Dispatchers.Background }
) : RefreshAuthToken {
  internal suspend fun usernamePasswordLogin(
    username: String,
    password: String
  ): Result<Unit> {
    if (observableBackendStatus.alreadyLoggedIn()) return Result.Error("Already logged in")

    Timber.d("Logging user '$username'")
    val result = restApi.usernamePasswordLogin(LoginData(username, password, clientId))
    return handleLoginResult(result)
  }

  internal fun oAuthLogin(
    redirectedUri: String
  ): Result<Unit> {
    if (observableBackendStatus.alreadyLoggedIn()) return Result.Error("Already logged in")

    val result: Result<AuthToken> = AuthToken.from(redirectedUri)
    // Errors are wrapped in OAuthLoginError, with "unknown" used when the original error has no
    // message.
    return handleLoginResult(result).mapError { OAuthLoginError(it.message ?: "unknown", it) }
  }

  private fun handleLoginResult(result: Result<AuthToken>): Result<Unit> {
    // Initializing is signalled before the result is checked, so a failed login also passes
    // through this state before onLoginFail.
    observableBackendStatus.initializing()
    if (result is Result.Success) {
      observableAuthToken.setAuthToken(result.data)
    } else if (result is Result.Error) {
      observableBackendStatus.onLoginFail(
        if (result.throwable.message != null) {
          result.throwable.message.orEmpty()
        } else {
          "Login failed"
        }
      )
    }
    return result.mapToUnit()
  }

  internal suspend fun externalTokenLogin(authenticationToken: String): Result<Unit> {
    if (observableBackendStatus.alreadyLoggedIn()) return Result.Error("Already logged in")
    // Only a passed check leads to the token being sent to the REST API.
    if (checkExternalTokenSuspend(authenticationToken).not()) {
      return Result.Error("External token check failed")
    }
    val result = restApi.oAuthLogin(ExternalToken(authenticationToken, clientId))

    return handleLoginResult(result)
  }

  // The token check runs on the main thread and reports its outcome through the observable data
  private suspend fun checkExternalTokenSuspend(authenticationToken: String): Boolean {
    val response = MutableObservableData<Boolean>()
    withContext(Dispatchers.Main.immediate) {
      ExternalTokenHandler(encryptionRepository, authenticationToken, response).checkToken()
    }
    // Suspends until the handler publishes its first Boolean; the flow is bound to the shared
    // cancellation.
    return response.asFlow(cancellation).first()
  }

  override suspend fun refresh(): RefreshAuthTokenResult {
    // Without a stored token there is no refresh token to exchange.
    val authToken = (observableAuthToken.tokenOrNull()
        ?: return RefreshAuthTokenResult.Failure.AuthTokenNotAvailable)
    return exchangeToken(authToken)
  }


  // With the default limit of 3, an expired token gets up to three exchange calls (3, 2, 1). At 0,
  // a forced logout is raised without another request.
  private suspend fun exchangeToken(authToken: AuthToken, retryLimit: Int = 3): RefreshAuthTokenResult =
    withContext(dispatcher) {
      if (retryLimit <= 0) {
        observableBackendStatus.onForceLogout("renewal of auth token failed 3 times")
        return@withContext RefreshAuthTokenResult.Failure.CouldNotRefresh.ForceLogout
      }
      return@withContext when (val result: Result<AuthToken> =
        restApi.exchangeToken(RefreshToken(authToken.refreshToken, clientId))) {
        is Result.Success -> {
          val newAuthToken = result.data
          observableAuthToken.setAuthToken(newAuthToken)
          RefreshAuthTokenResult.Success
        }
        is Result.Error -> {
          Timber.e(result.throwable)
          when {
            // A token that has not expired yet is kept and no retry is made; only an expired token
            // leads to another attempt.
            authToken.isExpired().not() -> RefreshAuthTokenResult.Failure.CouldNotRefresh.AuthTokenNotYetExpired
            else -> exchangeToken(authToken, retryLimit - 1)
          }
        }
      }
    }

  override fun forceLogout(message: String) {
    observableBackendStatus.onForceLogout(message)
  }

  // Reports false when no token is stored.
  override fun isTokenExpired() = observableAuthToken.tokenOrNull()?.isExpired() ?: false
}
