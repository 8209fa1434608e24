package com.dalronor.smartworkspace.app

import android.app.Application
import androidx.work.Configuration
import androidx.work.DelegatingWorkerFactory
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.booking.koin.BookingModule
import com.dalronor.spaces.koin.SpacesKoinModule
import com.dalronor.locker.koin.LockerKoinModule
import com.dalronor.core.koin.CoreModule
import com.dalronor.debug.koin.DebugModule
import com.dalronor.doors.koin.DoorsKoinModule
import com.dalronor.smartspaces.sdk.DalronorSdkWorkerFactory
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartworkspace.app.dependencies.AppDependenciesModule
import com.dalronor.smartworkspace.app.dependencies.AppKoinModule
import com.dalronor.smartworkspace.app.screens.alarm.AlarmObserver
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.smartworkspace.app.utils.LoginTracker
import com.dalronor.smartworkspace.app.worker.AppWorkerFactory
import com.dalronor.util.koin.UtilsKoinModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class SmartWorkspaceApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        SentryConfiguration.init(this)
        val buildConfiguration = BuildConfigurationImpl(resources)
        val koin = startKoin {
            androidContext(this@SmartWorkspaceApplication)
            modules(
                AppKoinModule.modules(buildConfiguration) + listOf(
                    AppDependenciesModule.module(buildConfiguration),
                    CoreModule.module(this@SmartWorkspaceApplication),
                    UtilsKoinModule.module(this@SmartWorkspaceApplication),
                    DebugModule.module(),
                    BookingModule.module(),
                    SpacesKoinModule.module(),
                    DoorsKoinModule.module(),
                    LockerKoinModule.module()
                )
            )
        }.koin
        // The SDK is built here, on the main thread, and its parts are alive from the start: the
        // lock follows the process from its first moment.
        koin.get<SmartSpacesSdk>()
        koin.get<LockedState>()
        koin.get<LoginTracker>()
        // The scheduler must exist before an alarm's broadcast arrives; the observer schedules the
        // backend's alarms.
        koin.get<AlarmScheduler>()
        koin.get<AlarmObserver>()
    }

    // Libraries' manifests are not merged, so WorkManager initialises on demand from here.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(DelegatingWorkerFactory().apply {
                addFactory(AppWorkerFactory())
                addFactory(DalronorSdkWorkerFactory())
            })
            .build()
}
