/*
 * Implements GetQrCodesUseCase around a QrCodeRepository supplied through the constructor.
 */
package com.dalronor.smartspaces.domain.authorization.internal

internal class GetQrCodesUseCaseImpl(
    private val qrCodeRepository: QrCodeRepository
) : GetQrCodesUseCase
