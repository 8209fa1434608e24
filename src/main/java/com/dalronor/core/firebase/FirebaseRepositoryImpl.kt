/*
 * Turns FirebaseMessaging's callback-based Task calls into suspend functions that return Result,
 * running on an injected dispatcher that defaults to a background one. Each method suspends until
 * the Task's completion listener fires, then resumes with Success or Error and logs failures at
 * warning level. An exception thrown while starting the Task or attaching the listener is logged
 * at debug level and resumed as Error. getDeviceToken relies on getResult to map its Task.
 */
package com.dalronor.core.firebase

import androidx.annotation.VisibleForTesting
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FirebaseRepositoryImpl(
    private val firebaseMessaging: FirebaseMessaging,
    private val dispatcher: CoroutineDispatcher = BackgroundDispatcher.getBackground(Dispatchers)
) : FirebaseRepository {

    override suspend fun getDeviceToken(): Result<String> = withContext(dispatcher) {
        // suspendCoroutine cannot be cancelled, so the caller waits for the listener even if its
        // scope is cancelled.
        suspendCoroutine { continuation ->
            try {
                firebaseMessaging.token.addOnCompleteListener { task ->
                    val result = getResult(task).onError { Timber.w(it) }
                    continuation.resume(result)
                }
            } catch (e: Exception) {
                Timber.d(e)
                continuation.resume(Result.Error(e))
            }
        }
    }

    override suspend fun deleteToken(): Result<Unit> = withContext(dispatcher) {
        // The cancellable variant lets the caller stop waiting, but nothing here cancels the
        // Firebase Task itself.
        suspendCancellableCoroutine { continuation ->
            try {
                firebaseMessaging.deleteToken()
                    .addOnCompleteListener { task ->
                        val result = if (task.isSuccessful) {
                            Result.Success(Unit)
                        } else {
                            // The fallback means a failed Task always yields an Error that carries
                            // a Throwable.
                            Result.Error(task.exception ?: Exception("Unknown error"))
                        }.onError { Timber.w(it) }
                        continuation.resume(result)
                    }
            } catch (e: Exception) {
                Timber.d(e)
                continuation.resume(Result.Error(e))
            }
        }
    }

    /**
     * Kept internal so tests can pass in a Task directly.
     */
    @VisibleForTesting
    internal fun getResult(task: Task<String>): Result<String> {
        // Failure is checked first because reading the result of a failed Task throws.
        return if (!task.isSuccessful) {
            Result.Error(task.exception ?: Exception("Could not get token from FirebaseMessaging"))
        } else {
            // A successful Task with a null token still becomes an Error, never a Success.
            task.result?.let { deviceToken ->
                Result.Success(deviceToken)
            } ?: Result.Error("Firebase device token was null")
        }
    }
}
