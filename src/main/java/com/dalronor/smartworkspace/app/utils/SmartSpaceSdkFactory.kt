/*
 * Builds the SDK from the build configuration's server URL, client id and certificates. The debug
 * and tap-detection switches come from the same configuration, and the push plugin's initializer
 * is registered before build.
 */
package com.dalronor.smartworkspace.app.utils

import android.app.Application
import com.dalronor.core.BuildConfiguration
import com.dalronor.push.PushPluginInitializer
import com.dalronor.smartspaces.sdk.SmartSpacesSdk

/**
 * Builds the SDK from the build's settings, with the push plugin.
 */
object SmartSpaceSdkFactory {
    /**
     * Returns a new SDK instance on each call; the object keeps no state.
     */
    fun create(application: Application, buildConfiguration: BuildConfiguration): SmartSpacesSdk =
        SmartSpacesSdk.Builder(
            application,
            buildConfiguration.baseUrl,
            buildConfiguration.clientId,
            buildConfiguration.certificates
        )
            .setIsDebugApp(buildConfiguration.isDebuggableApp)
            .enableTapDetection(buildConfiguration.isMagnetoTapEnabled)
            .withPluginInitializer(PushPluginInitializer())
            .build()
}
