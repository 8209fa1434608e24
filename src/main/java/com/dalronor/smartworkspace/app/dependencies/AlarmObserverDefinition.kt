package com.dalronor.smartworkspace.app.dependencies

import androidx.lifecycle.ProcessLifecycleOwner
import functions.DefinitionFunction
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmObserver
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object AlarmObserverDefinition : Lambda<AlarmObserver>(2), DefinitionFunction<InstanceScope, ParametersHolder, AlarmObserver> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): AlarmObserver {
        // The observer gets the process-wide lifecycle owner, not a screen's. It also gets the
        // data source's liveData rather than the data source.
        return AlarmObserver(
            scope.get<AlarmDataSource>(AlarmDataSource::class, null, null).liveData,
            ProcessLifecycleOwner.get(),
            scope.get(BuildConfiguration::class, null, null),
            scope.get(AlarmScheduler::class, null, null)
        )
    }
}
