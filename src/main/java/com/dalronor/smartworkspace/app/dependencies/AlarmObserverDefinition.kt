/*
 * Koin definition that builds an AlarmObserver. It hands the observer the liveData of the scope's
 * AlarmDataSource together with the process-wide lifecycle owner, the resolved BuildConfiguration
 * and the AlarmScheduler.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.lifecycle.ProcessLifecycleOwner
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmObserver
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AlarmObserverDefinition : (Scope, DefinitionParameters) -> AlarmObserver {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): AlarmObserver {
        // ProcessLifecycleOwner.get() is the application-level owner, so the observer gets the
        // whole process's lifecycle rather than that of any one activity or fragment.
        return AlarmObserver(
            scope.get<AlarmDataSource>(AlarmDataSource::class, null, null).liveData,
            ProcessLifecycleOwner.get(),
            scope.get(BuildConfiguration::class, null, null),
            scope.get(AlarmScheduler::class, null, null)
        )
    }
}
