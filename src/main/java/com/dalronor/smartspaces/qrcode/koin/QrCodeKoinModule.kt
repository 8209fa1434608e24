/*
 * Registers Koin factories for a QR code factory sized by the display metrics and for a QR code
 * repository that pairs it with the payload factory's open payload data source.
 */
package com.dalronor.smartspaces.qrcode.koin

import android.content.Context
import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository
import com.dalronor.smartspaces.payload.PayloadDataSourceFactory
import com.dalronor.smartspaces.qrcode.QrCodeFactory
import com.dalronor.smartspaces.qrcode.QrCodeRepositoryImpl
import com.dalronor.smartspaces.qrcode.zxing.ZXingQrCodeFactory
import org.koin.dsl.module

internal object QrCodeKoinModule {

    fun module() = module {
        factory<QrCodeFactory> {
            // Needs an Android Context in Koin, and factory builds a new instance on each lookup.
            val displayMetrics = get<Context>().resources.displayMetrics
            ZXingQrCodeFactory(displayMetrics)
        }
        factory<QrCodeRepository> {
            QrCodeRepositoryImpl(
                get<PayloadDataSourceFactory>().openPayloadDataSource,
                get<QrCodeFactory>()
            )
        }
    }
}
