package com.dalronor.smartspaces.sdk

import android.app.Application
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import com.dalronor.plugin.internal.PluginInitializer
import com.dalronor.push.PushNotificationController
import com.dalronor.smartspaces.sdk.internal.SmartSpacesSdkImpl
import com.dalronor.smartspaces.sdk.internal.decorator.AccessPointControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.AuthenticationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.BookingManagerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.GraphQlDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.IotDeviceControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.PushNotificationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.RefreshHandlerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.TapControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UnitControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UserManagerDecorator
import com.dalronor.smartspaces.sdk.internal.dependencies.Kreator
import com.dalronor.smartspaces.sdk.internal.dependencies.createKoinModuleFactory
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.koin.core.module.Module

/**
 * The entry point to this module. Exposes all public facing functions.
 */
interface SmartSpacesSdk {

    val accessPointController: AccessPointController

    val authenticationController: AuthenticationController

    val bookingManager: BookingManager

    val graphQl: GraphQl

    val iotDevicesController: IotDeviceController

    val tapController: TapController

    val unitController: UnitController

    val userManager: UserManager

    /**
     * This method can be used to fetch/refetch any data manually
     */
    fun refresh(args: Refresh)

    /**
     * This method can be used to fetch/refetch any data manually (this is an overload of the first one)
     * It enables you to pass several queries at once, for instance if you want to refresh all the queries
     * the app uses
     */
    fun refresh(args: List<Refresh>)

    val pushNotificationController: PushNotificationController

    /**
     * Can be used to build the SmartSpaces SDK
     *
     * @param application The context of the app, should be an instance of the Application
     * @param baseUrl The URL of the API server to use.
     * @param clientId An application identifier.
     * @param certificates a collection of public-key of certificates, pinned for the host of [baseUrl].
     * Must not be empty.
     */
    class Builder(
        private val application: Application,
        private val baseUrl: String,
        private val clientId: String,
        private val certificates: Set<String>,
    ) {
        /**
         * Parsed once when the builder is created. Null means baseUrl is not a valid http URL,
         * which only surfaces when build() is called.
         */
        private val baseHttpUrl: HttpUrl? = baseUrl.toHttpUrlOrNull()
        private var isDebugApp = false
        private var enableTapDetection = true
        private val adapters = mutableMapOf<ScalarType, CustomTypeAdapter<*>>()
        private val extraKoinModules = mutableSetOf<Module>()

        /**
         * Adds a custom adapter to the graphQL client. This is useful if your backend uses a custom graphql-scalar type
         */
        fun addGraphQlAdapter(type: ScalarType, adapter: CustomTypeAdapter<*>) = this.apply {
            // A later adapter for the same type replaces the earlier one.
            adapters[type] = adapter
        }

        /**
         * Creates the SDK instance.
         */
        fun build(): SmartSpacesSdk {
            // Both checks throw IllegalArgumentException from build(), not from the constructor.
            // After requireNotNull, baseHttpUrl can be used as non-null below.
            requireNotNull(baseHttpUrl) { "not a valid http url: $baseUrl" }
            require(certificates.isNotEmpty()) { "certificates must not be empty" }

            // Dependencies receive the application context; the Application itself is passed
            // separately.
            val appContext = application.applicationContext
            com.jakewharton.threetenabp.AndroidThreeTen.init(appContext)

            // Every certificate is pinned for the host of baseHttpUrl, one pin per entry, as
            // required by the certificates parameter.
            val certificatePinnerBuilder = CertificatePinner.Builder().apply {
                certificates.forEach {
                    add(baseHttpUrl.host, it)
                }
            }

            // Plugin modules are kept in a set, so an equal module added twice is passed on only
            // once.
            val kreator = Kreator(
                koinModulesFactory = createKoinModuleFactory(
                    context = appContext,
                    application = application,
                    baseHttpUrl = baseHttpUrl,
                    clientId = clientId,
                    certificatePinner = certificatePinnerBuilder.build(),
                    adapters = adapters,
                    isDebugApp = isDebugApp
                ),
                extraModules = extraKoinModules.toList()
            )

            // Each decorator is picked by type with find, so the first match wins. If no decorator
            // of a type exists, find returns null and the cast throws, failing build().
            return SmartSpacesSdkImpl(
                applicationContext = appContext,
                enableTapDetection,
                userManagerDecorator = kreator.decorators.find { it is UserManagerDecorator } as UserManagerDecorator,
                unitControllerDecorator = kreator.decorators.find { it is UnitControllerDecorator } as UnitControllerDecorator,
                bookingManagerDecorator = kreator.decorators.find { it is BookingManagerDecorator } as BookingManagerDecorator,
                iotDevicesControllerDecorator = kreator.decorators.find { it is IotDeviceControllerDecorator } as IotDeviceControllerDecorator,
                tapControllerDecorator = kreator.decorators.find { it is TapControllerDecorator } as TapControllerDecorator,
                graphQlDecorator = kreator.decorators.find { it is GraphQlDecorator } as GraphQlDecorator,
                refreshHandlerDecorator = kreator.decorators.find { it is RefreshHandlerDecorator } as RefreshHandlerDecorator,
                authenticationControllerDecorator = kreator.decorators.find { it is AuthenticationControllerDecorator } as AuthenticationControllerDecorator,
                accessPointControllerDecorator = kreator.decorators.find { it is AccessPointControllerDecorator } as AccessPointControllerDecorator,
                pushNotificationControllerDecorator = kreator.decorators.find { it is PushNotificationControllerDecorator } as PushNotificationControllerDecorator,
            )
        }

        /**
         * Sets whether the SDK should enable TAP detection.
         */
        fun enableTapDetection(enable: Boolean): Builder {
            // Defaults to true. Like the other settings, it is only read in build(), so it must be
            // set before that call.
            this.enableTapDetection = enable
            return this
        }

        /**
         * With this method you can tell whether the app is mostly used for development.
         * If the application is an app to test this SDK only, this needs to be set to true.
         * If the application uses this SDK to build a customized UI for the app, then this needs
         * to be set to false (which is the default)
         *
         * @param isDebugApp Whether the app is mostly used in development mode or not.
         */
        fun setIsDebugApp(isDebugApp: Boolean) = this.apply {
            // Passed into the Koin module factory at build time; the default is false.
            this.isDebugApp = isDebugApp
        }

        /**
         * Each plugin adds its Koin module to the dependency modules used when build() creates the
         * SDK.
         */
        fun withPluginInitializer(pluginInitializer: PluginInitializer) = this.apply {
            extraKoinModules.add(pluginInitializer.koin())
        }
    }
}
