/*
 * Declares no members; QrCodeRepositoryImpl only holds an instance.
 */
package com.dalronor.smartspaces.qrcode

internal interface QrCodeFactory
