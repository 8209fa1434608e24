/*
 * Builds the app's main dependency graph by registering platform services, the SDK and the
 * controllers it exposes, shared app state, and screen view models into a Koin module.
 * Registration only records recipes: `single` entries are built once on first request, because
 * `createdAtStart` is false, and then reused. `factory` entries run again on every request, and
 * `viewModel` entries are held by the requesting screen's ViewModel store. Several entries pass
 * the scope and request parameters (`this`, `it`) to separate definition functions that do the
 * construction. The same `buildConfiguration` value is both exposed as a singleton and handed
 * directly to the alarm definitions.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.paging.PagedList
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.LocationManager
import android.os.Handler
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BluetoothError
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.NavBarState
import com.dalronor.core.Navigator
import com.dalronor.core.message.MessagePresenter
import com.dalronor.core.permission.PermissionHelper
import com.dalronor.core.screen.webview.WebViewViewModel
import com.dalronor.push.PushNotificationController
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.AuthenticationController
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginViewModel
import com.dalronor.smartworkspace.app.activities.login.internal.UsernameViewModel
import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginViewModel
import com.dalronor.smartworkspace.app.activities.main.NonEmptyIconsData
import com.dalronor.smartworkspace.app.activities.main.SingleViewModel
import com.dalronor.smartworkspace.app.activities.pin.AuthorizationPinDataSource
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import com.dalronor.smartworkspace.app.bluetooth.BluetoothEnabledLiveData
import com.dalronor.smartworkspace.app.location.LocationEnabledLiveData
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmObserver
import com.dalronor.smartworkspace.app.screens.alarm.AlarmViewModel
import com.dalronor.smartworkspace.app.screens.alarm.NotificationWrapper
import com.dalronor.smartworkspace.app.screens.password.ChangePasswordViewModel
import com.dalronor.smartworkspace.app.screens.settings.SettingsViewModel
import com.dalronor.smartworkspace.app.utils.LifecycleHandlerFactory
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.smartworkspace.app.utils.LoginTracker
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import androidx.work.WorkManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.dalronor.core.message.ToastMessagePresenter
import com.dalronor.smartworkspace.app.NavBarStateImpl
import com.dalronor.smartworkspace.app.NavigatorImpl
import com.dalronor.smartworkspace.app.activities.pin.AuthorizationPinDataSourceImpl
import com.dalronor.smartworkspace.app.utils.BluetoothErrorImpl
import com.dalronor.smartworkspace.app.utils.SmartSpaceSdkFactory

/**
 * Registers the singletons, factories and view models of the app's main module.
 */
class MainModuleDefinition(
    private val buildConfiguration: BuildConfiguration
) : (Module) -> Unit {

    /**
     * Because the class is a `(Module) -> Unit`, an instance can be used wherever a module body is
     * expected. Order inside the body does not matter, since each `get()` is looked up when an
     * entry is first built, not when it is registered. With `override = false`, registering a
     * second definition for the same type is rejected when the module loads.
     */
    override fun invoke(module: Module) {
        module.run {
            single(createdAtStart = false, override = false) {
                get<Application>().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            }

            single(createdAtStart = false, override = false) {
                get<Context>().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }

            single(createdAtStart = false, override = false) {
                get<Context>().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            }

            // Exposes the constructor value so that any definition can resolve it with `get()`.
            single(createdAtStart = false, override = false) {
                buildConfiguration
            }

            // The container caches the `WorkManager` instance after the first lookup, so later
            // requests do not call `getInstance` again.
            single(createdAtStart = false, override = false) {
                WorkManager.getInstance(
                    get<Context>()
                )
            }

            single<Resources>(createdAtStart = false, override = false) {
                get<Application>().resources
            }

            single(createdAtStart = false, override = false) {
                BluetoothEnabledLiveData(
                    context = get<Application>()
                )
            }

            // Both arguments are resolved by the constructor's parameter types, so each of those
            // types must have a definition in the graph.
            single(createdAtStart = false, override = false) {
                LocationEnabledLiveData(
                    get(), get()
                )
            }

            // The SDK is built once, on first request. The nine factories below resolve it as
            // `SmartSpacesSdk`, so this entry must be registered under that type.
            single(createdAtStart = false, override = false) {
                SmartSpaceSdkFactory.create(
                    get(),
                    get()
                )
            }

            // Each request for a controller resolves the cached SDK and reads the property again.
            // The container does not cache what the property returns.
            factory<BookingManager> {
                get<SmartSpacesSdk>().bookingManager
            }

            factory<UnitController> {
                get<SmartSpacesSdk>().unitController
            }

            factory<UserManager> {
                get<SmartSpacesSdk>().userManager
            }

            factory<IotDeviceController> {
                get<SmartSpacesSdk>().iotDevicesController
            }

            factory<GraphQl> {
                get<SmartSpacesSdk>().graphQl
            }

            factory<TapController> {
                get<SmartSpacesSdk>().tapController
            }

            factory<AuthenticationController> {
                get<SmartSpacesSdk>().authenticationController
            }

            factory<AccessPointController> {
                get<SmartSpacesSdk>().accessPointController
            }

            factory<PushNotificationController> {
                get<SmartSpacesSdk>().pushNotificationController
            }

            // A new data source is created on every request, so holders do not share one instance
            // through the container.
            factory<AuthorizationPinDataSource> {
                AuthorizationPinDataSourceImpl(
                    get()
                )
            }

            single {
                PinInput(get(), get(), get(), get())
            }

            // Bound to the process-wide lifecycle rather than a screen's, so it follows the whole
            // app moving to and from the foreground.
            single {
                LockedState(
                    lifecycleOwner = ProcessLifecycleOwner.get()
                )
            }

            single<PackageManager> {
                get<Application>().packageManager
            }

            // The middle argument is always the process lifecycle owner. The other two are
            // resolved by type.
            single {
                LoginTracker(
                    get(), ProcessLifecycleOwner.get(), get()
                )
            }

            single<LifecycleHandlerFactory> {
                LifecycleHandlerFactory()
            }

            // Callers must pass the owner, e.g. `get<Handler> { parametersOf(owner) }`. Without
            // it, the destructuring fails when the handler is resolved. Each request builds a new
            // handler from the shared factory.
            factory<Handler> { (owner: LifecycleOwner) ->
                get<LifecycleHandlerFactory>().create(owner)
            }

            single(createdAtStart = false, override = false) {
                // `it` carries any parameters given to the first `get()` call. Because this is a
                // `single`, later parameters are ignored once the instance exists.
                AlarmSchedulerDefinition(buildConfiguration)(this, it)
            }

            single(createdAtStart = false, override = false) {
                AlarmDataSourceDefinition(
                    buildConfiguration
                )(this, it)
            }

            single(createdAtStart = false, override = false) {
                AlarmObserverDefinition(this, it)
            }

            // Registered under whatever type the definition function returns. A new instance is
            // built on every request.
            factory {
                NonEmptyIconsFactoryDefinition(
                    this, it
                )
            }

            single(createdAtStart = false, override = false) {
                NotificationWrapper(
                    get<Application>(),
                    get()
                )
            }

            single<NavBarState>(createdAtStart = false, override = false) {
                NavBarStateImpl()
            }

            // The instance is kept in the requesting screen's ViewModel store and survives
            // configuration changes, so parameters passed in `it` apply only when the model is
            // first created.
            viewModel {
                SingleViewModelDefinition(
                    this, it
                )
            }

            viewModel {
                UsernameViewModel(
                    get(),
                    get(), get()
                )
            }

            viewModel {
                ExternalOAuthLoginViewModel(
                    get(),
                    get(), get()
                )
            }

            viewModel {
                ExternalIdentifierLoginViewModel(
                    get(),
                    get(), get()
                )
            }

            viewModel {
                PinViewModelDefinition(
                    this, it
                )
            }

            viewModel {
                SettingsViewModelDefinition(
                    this, it
                )
            }
            // The type is bound explicitly, so callers ask for `BluetoothError`, not the
            // implementation class.
            factory<BluetoothError> {
                BluetoothErrorImpl(
                    get()
                )
            }

            viewModel {
                ChangePasswordViewModel(
                    get(), get()
                )
            }

            viewModel {
                WebViewViewModel()
            }

            // Like the other delegated definitions, this receives the scope and the request
            // parameters and returns the view model it builds.
            viewModel {
                AlarmViewModelFactory(
                    this, it
                )
            }

            single(createdAtStart = false, override = false) {
                // Placeholders are off, so lists contain only loaded items. Pages hold 100 items,
                // and since no initial load hint is set, the builder defaults the first load to
                // three pages, 300 items.
                PagedList.Config.Builder().setEnablePlaceholders(false).setPageSize(100).build()
            }
            // Only `Navigator` is registered, so `get<NavigatorImpl>()` would not resolve. The
            // same holds for `MessagePresenter` below.
            single<Navigator>(createdAtStart = false, override = false) {
                NavigatorImpl(
                )
            }

            single<MessagePresenter>(createdAtStart = false, override = false) {
                ToastMessagePresenter(
                )
            }

            // Each request needs the caller's `Activity` through `parametersOf` and builds a new
            // helper, so no activity shares a helper with another.
            factory<PermissionHelper> { (activity: Activity) ->
                PermissionHelper(
                    activity
                )
            }
        }
    }
}
