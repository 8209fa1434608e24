/*
 * Builds a Koin module of Android utility providers, with the build version and handler providers
 * as singletons and the shared preferences provider made fresh per lookup.
 */
package com.dalronor.util.koin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalronor.util.provider.BuildVersionProvider
import com.dalronor.util.provider.BuildVersionProviderImpl
import com.dalronor.util.provider.HandlerProvider
import com.dalronor.util.provider.SharedPreferenceProvider
import com.dalronor.util.provider.SharedPreferenceProviderImpl
import org.koin.dsl.module

object UtilsKoinModule {
    fun module(context: Context) =
        module {
            single<BuildVersionProvider> {
                BuildVersionProviderImpl
            }
            single<HandlerProvider> {
                // Each call wraps the caller's Looper in a new Handler.
                object : HandlerProvider {
                    override fun handler(looper: Looper): Handler = Handler(looper)
                }
            }
            // Each get builds a new provider, resolving BuildVersionProvider from this module's
            // single.
            factory<SharedPreferenceProvider> {
                SharedPreferenceProviderImpl(
                    context = context,
                    buildVersionProvider = get()
                )
            }
        }
}
