/*
 * Sets up crash reporting. init starts the Android client with options that forward Timber logs at
 * warning level and above, drop events whose throwable is one of three network exceptions, and set
 * the environment to production. It then adds fixed app tags to the global scope.
 */
package com.dalronor.smartworkspace.app

import android.content.Context
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.timber.SentryTimberIntegration
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.reflect.KClass

object SentryConfiguration {

    /**
     * These are matched by exact class, so subclasses of these exceptions are not filtered.
     */
    private val ignoredExceptions = setOf<KClass<out Throwable>>(
        UnknownHostException::class,
        SocketTimeoutException::class,
        ConnectException::class
    )

    private val sentryAndroidOptions: (SentryAndroidOptions) -> Unit = { options ->
        options.apply {
            isEnableUncaughtExceptionHandler = true
            beforeSend = SentryOptions.BeforeSendCallback { event, _ ->
                if (containsIgnoredException(event)) {
                    null // will be ignored
                } else {
                    event // will be sent
                }
            }
        }.addIntegration(SentryTimberIntegration(SentryLevel.WARNING))
        options.environment = "production"
    }

    internal fun containsIgnoredException(sentryEvent: SentryEvent): Boolean {
        // Events without a throwable are always kept, and only the top-level throwable is checked,
        // not its causes.
        val exception = sentryEvent.throwable ?: return false
        return ignoredExceptions.contains(exception::class)
    }

    fun init(context: Context) {
        // This must run first so the scope tags below are applied to the initialized client.
        SentryAndroid.init(context, sentryAndroidOptions)

        Sentry.configureScope { scope ->
            scope.setTag("app.version", "1.17.5")
            scope.setTag("baseUrl", "https://api.example")
            scope.setTag("dalronor-sdk.version", "1.12.4")
        }
    }
}
