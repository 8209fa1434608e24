/*
 * Builds the app's Koin module from the definition objects. single keeps one shared instance,
 * factory makes a new one for each injection, and viewModel ties an instance to its owner's
 * ViewModelStore. The build configuration goes only to the definitions that take it.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Registers the definition objects of this package, the rest of AppKoinModule's main module.
 */
object AppDependenciesModule {

    fun module(buildConfiguration: BuildConfiguration) = module {
        // Makes the given configuration injectable everywhere as BuildConfiguration.
        single(definition = BuildConfigurationFactory(buildConfiguration))
        single(definition = SmartSpacesSdkDefinition)
        single(definition = WorkManagerFactory)
        single(definition = ResourcesFactory)
        single(definition = BluetoothEnabledLiveDataFactory)
        single(definition = PagingConfigFactory)
        single(definition = KeyguardManagerDefinition)
        single(definition = MessagePresenterFactory)
        factory(definition = PermissionHelperFactory)
        single(definition = LocationEnabledLiveDataFactory)
        single(definition = NavBarStateDefinition)
        single(definition = NavigatorFactory)
        factory(definition = BluetoothErrorFactory)
        factory(definition = LifecycleHandlerDefinition)
        // Each owner keeps its own instance. A fragment that asks through sharedViewModel gets the
        // activity's instance.
        viewModel(definition = UsernameViewModelDefinition)
        viewModel(definition = ExternalIdentifierLoginViewModelDefinition)
        viewModel(definition = ExternalOAuthLoginViewModelDefinition)
        viewModel(definition = PinViewModelDefinition)
        viewModel(definition = SingleViewModelDefinition)
        viewModel(definition = SettingsViewModelDefinition)
        viewModel(definition = ChangePasswordViewModelFactory)
        viewModel(definition = WebViewViewModelFactory)
        viewModel(definition = AlarmViewModelFactory)
        single(definition = AlarmSchedulerDefinition(buildConfiguration))
        single(definition = AlarmDataSourceDefinition(buildConfiguration))
        single(definition = AlarmObserverDefinition)
        single(definition = NotificationWrapperDefinition)
        // A factory definition, so every injection of NonEmptyIconsData.Factory builds a new one.
        factory(definition = NonEmptyIconsFactoryDefinition)
    }
}
