/*
 * Checks that the Application alone builds a Koin graph with the expected login type, version name
 * and core services, and that the manifest's launcher activity reaches RESUMED. stopKoin in
 * tearDown clears the global graph.
 */
package com.dalronor.smartworkspace.app

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.LoginType
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.provider.ConnectivityProvider
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun applicationBuildsKoinGraphAndLauncherResumes() {
        val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApplication>()
        val koin = GlobalContext.get()
        val buildConfiguration = koin.get<BuildConfiguration>()
        assertEquals(LoginType.Internal, buildConfiguration.loginType)
        assertEquals("1.17.5", buildConfiguration.versionName)
        // Each get throws if its binding is missing, so resolving these services is itself the
        // check.
        koin.get<WorkManager>()
        koin.get<ConnectivityProvider>()
        koin.get<AnimationRepository>()

        // The launcher is looked up through the package manager rather than named here, so the
        // test follows whatever activity the manifest declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get() as AppCompatActivity
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}
