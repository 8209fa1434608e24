/*
 * Holds the auth token in a mutable observable, loaded from the encrypted repository under
 * "auth_token", for the authorization layer. hasToken and tokenOrNull read the current value
 * synchronously. waitForAuthToken, observeNotNull and switchNotNull wait for or react to changes,
 * all tied to the one shared cancellation. setAuthToken writes through to the backing LiveData.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.Cancellation
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.smartspaces.backend.model.AuthToken
import com.dalronor.smartspaces.domain.authorization.internal.AuthTokenRepository

internal class ObservableAuthToken(
  private val cancellation: Cancellation,
  encryptionRepository: EncryptionRepository
) : AuthTokenRepository {

  private val data: MutableObservableData<AuthToken> = encryptionRepository.getObject(
    "auth_token",
    AuthToken::class.java
  ).toMutableObservableData()

  override fun hasToken(): Boolean {
    // A stored token whose access token is null counts as no token.
    return data.value?.accessToken != null
  }

  fun observeNotNull(callback: (AuthToken) -> Unit) {
    Transformations.observeNotNull(data, cancellation, callback)
  }

  override suspend fun waitForAuthToken(): AuthToken {
    return data.take(cancellation)
  }

  override fun setAuthToken(authToken: AuthToken) {
    // The backing LiveData receives this via postValue, so it updates there asynchronously.
    data.value = authToken
  }

  fun <T> switchNotNull(callback: (AuthToken) -> ObservableData<T>): ObservableData<T> {
    return Transformations.switchNotNull(data, cancellation, callback)
  }

  internal fun tokenOrNull(): AuthToken? = data.value
}
