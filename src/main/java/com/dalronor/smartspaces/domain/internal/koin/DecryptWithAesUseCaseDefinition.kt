/*
 * Supplies the AES decryption use case through its no-argument constructor. It resolves nothing
 * from the scope, so unlike the RSA definition it needs no KeyRepository to be registered.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithAesUseCaseImpl
import org.koin.core.scope.Scope

internal object DecryptWithAesUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> DecryptWithAesUseCase {

    /**
     * Provides a new [DecryptWithAesUseCase].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): DecryptWithAesUseCase =
        DecryptWithAesUseCaseImpl()
}
