package com.dalronor.smartspaces.qrcode

import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository
import com.dalronor.smartspaces.payload.OpenPayloadDataSource

/**
 * Holds its sources but overrides nothing, since the interface declares no members.
 */
internal class QrCodeRepositoryImpl(
    private val openPayloadDataSource: OpenPayloadDataSource,
    private val qrCodeFactory: QrCodeFactory
) : QrCodeRepository
