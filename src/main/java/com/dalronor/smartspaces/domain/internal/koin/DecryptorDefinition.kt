/*
 * Supplies Koin with a decryptor built from the RSA and AES decryption use cases found in the
 * requesting scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.smartspaces.domain.internal.Decryptor
import com.dalronor.smartspaces.domain.internal.DecryptorImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DecryptorDefinition : (Scope, DefinitionParameters) -> Decryptor {
    /**
     * The constructor arguments are positional, so RSA must stay first and AES second; the
     * parameters holder is unused.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): Decryptor =
        DecryptorImpl(
            scope.get<DecryptWithRsaUseCase>(),
            scope.get<DecryptWithAesUseCase>()
        )
}
