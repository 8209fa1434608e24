/*
 * Provides the QR code use case on top of a QrCodeRepository from the scope. Like every definition
 * here, it reads nothing from the parameters, so each instance is built only from registered
 * dependencies.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCase
import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCaseImpl
import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository
import org.koin.core.scope.Scope

internal object GetQrCodesUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetQrCodesUseCase {

    /**
     * Provides a [GetQrCodesUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): GetQrCodesUseCase =
        GetQrCodesUseCaseImpl(scope.get<QrCodeRepository>())
}
