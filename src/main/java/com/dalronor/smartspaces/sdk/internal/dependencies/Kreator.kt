/*
 * Builds a Koin container from a module factory plus extra modules, and keeps one fixed set of
 * decorators over services resolved from it. On a reload request the container is closed and
 * rebuilt the same way. Each decorator is then swapped onto the new container instead of being
 * recreated, so references to the decorator set stay usable.
 */
package com.dalronor.smartspaces.sdk.internal.dependencies

import com.dalronor.push.PushNotificationController
import com.dalronor.smartspaces.sdk.internal.decorator.AccessPointControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.AuthenticationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.BookingManagerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.GraphQlDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.IotDeviceControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.NullableAbstractDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.PushNotificationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.RefreshHandlerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.TapControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UnitControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UserManagerDecorator
import com.dalronor.util.koin.DependencyReload
import com.dalronor.util.koin.KoinModulesFactory
import com.dalronor.util.koin.Kointainer
import com.dalronor.util.koin.DalronorKoinComponent
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import timber.log.Timber

class Kreator(
    private val koinModulesFactory: KoinModulesFactory,
    private val extraModules: List<Module>,
) : DalronorKoinComponent, DependencyReload {

    /**
     * Created once in init and never reassigned; a reload only swaps what each decorator wraps.
     */
    val decorators: Set<NullableAbstractDecorator<*>>

    private val koin: Koin
        /**
         * There is no backing field, so each read calls getKoin() again. The JVM name avoids a
         * clash with the inherited getKoin() method.
         */
        @JvmName("currentKoin") get() = getKoin()

    init {
        Timber.d("init")
        // Must run before the get() calls below, which resolve from the container installed here.
        reloadDependencies()
        // the push controller is optional, so it is resolved without failing when missing
        val pushNotificationController = koin.getOrNull<PushNotificationController>()
        decorators = setOf(
                UserManagerDecorator(koin.get()),
                UnitControllerDecorator(koin.get()),
                BookingManagerDecorator(koin.get()),
                IotDeviceControllerDecorator(koin.get()),
                TapControllerDecorator(koin.get()),
                GraphQlDecorator(koin.get()),
                RefreshHandlerDecorator(koin.get()),
                AuthenticationControllerDecorator(koin.get()),
                AccessPointControllerDecorator(koin.get()),
                PushNotificationControllerDecorator(pushNotificationController),
        )
    }

    private fun gameOver() {
        Kointainer.close()
    }

    private fun insertKoin() {
        Timber.d("insertKoin")
        val koinApplication = koinApplication {
            // Passes this instance as the DependencyReload, so modules can trigger
            // onReloadDependencies.
            modules(koinModulesFactory.createModules(this@Kreator) + extraModules)
        }
        Kointainer.init(koinApplication)
    }

    private fun reloadDependencies() {
        insertKoin()
    }

    override fun onReloadDependencies() {
        Timber.d("onReloadDependencies")
        // The old container is closed before the new one is initialised in its place.
        gameOver()
        reloadDependencies()
        // Runs after the rebuild, so each decorator receives the new container.
        decorators.forEach {
            it.swap(koin)
        }
    }
}
