/*
 * Checks that a View's onBackButton handler runs once for one back press, even though both the
 * key's down and up events reach the view.
 */
package com.dalronor.core

import android.app.Application
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackButtonInterceptorTest {

    @Test
    fun onePressOfBackRunsTheHandlerOnce() {
        var backs = 0
        val view = View(RuntimeEnvironment.getApplication()).apply { onBackButton { backs++; true } }
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // A handler run on both events would leave backs at 2.
        assertEquals(1, backs)
    }
}
