/*
 * Declares QrCodeRepository, the module-internal dependency of GetQrCodesUseCaseImpl.
 */
package com.dalronor.smartspaces.domain.authorization.internal

internal interface QrCodeRepository
