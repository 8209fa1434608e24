/*
 * Supplies the RSA decryption use case with a KeyRepository resolved from the scope. The
 * definition parameters are ignored, so callers cannot pass a key source at injection time.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCaseImpl
import com.dalronor.security.internal.KeyRepository
import org.koin.core.scope.Scope

internal object DecryptWithRsaUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> DecryptWithRsaUseCase {

    /**
     * Provides a [DecryptWithRsaUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): DecryptWithRsaUseCase =
        DecryptWithRsaUseCaseImpl(scope.get<KeyRepository>())
}
