/*
 * Declares the backend user contract: an observable stream of user responses, and a suspending
 * password change that returns a Result.
 */
package com.dalronor.smartspaces.backend.user

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.User

internal interface BackendUserRepository {
    fun getUser(): ObservableData<Response<User, @JvmSuppressWildcards Void>>
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>
}
