package com.dalronor.tapkey.koin

import android.app.Application
import com.dalronor.tapkey.internal.TapkeyTimberLogger
import com.tapkey.mobile.TapkeyServiceFactory
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Tapkey SDK's entry point, built from the application, the refresh handler and the advertising
 * format of [TapkeyKoinModule], with the SDK's log going to Timber.
 */
object NonMockableTapkeyDependencies {
    fun module(application: Application): Module = module {
        single { TapkeyServiceFactory(application, get(), get(), TapkeyTimberLogger()) }
    }
}
