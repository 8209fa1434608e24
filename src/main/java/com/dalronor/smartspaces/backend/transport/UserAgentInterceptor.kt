package com.dalronor.smartspaces.backend.transport

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the User-Agent of every request: "<app label>/<version name> (<package>; build <version
 * code>; Android <release>; <manufacturer> <model>)". Device registration sends the same string.
 */
internal class UserAgentInterceptor private constructor(val userAgent: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())

    companion object {

        fun init(context: Context): UserAgentInterceptor {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val appName = context.applicationInfo.loadLabel(packageManager)
            val userAgent = "$appName/${packageInfo.versionName.orEmpty()} (${context.packageName}; " +
                "build ${PackageInfoCompat.getLongVersionCode(packageInfo)}; Android ${Build.VERSION.RELEASE}; " +
                "${Build.MANUFACTURER} ${Build.MODEL})"
            // OkHttp refuses header values with characters outside printable ASCII (an app name
            // with an umlaut, say).
            return UserAgentInterceptor(userAgent.map { if (it in ' '..'~') it else '_' }.joinToString(""))
        }
    }
}
