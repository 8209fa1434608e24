package com.dalronor.smartspaces.payload

/**
 * Declares no members: the QR code repository, its only user, calls none.
 */
internal interface OpenPayloadDataSource
