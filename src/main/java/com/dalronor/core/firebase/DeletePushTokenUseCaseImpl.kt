/*
 * Delegates push-token removal straight to FirebaseRepository, adding no logic of its own.
 */
package com.dalronor.core.firebase

import com.dalronor.response.Result

class DeletePushTokenUseCaseImpl(
    private val firebaseRepository: FirebaseRepository
) : DeletePushTokenUseCase {
    override suspend fun execute(): Result<Unit> {
        return firebaseRepository.deleteToken()
    }
}
