/*
 * Checks what a single launch sets up: the update screen under tag 86, a view model from the
 * injected factory, the engine view placed beside the GUI container, and exactly one initRender
 * and one resumeEvent.
 */
package com.norvavex.bronline

import androidx.lifecycle.ViewModelProvider
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun launcherActivityIsInjectedHoldsTheEngineViewAndShowsTheUpdateScreen() {
        val activity = launch()
        // The update screen is added asynchronously, so the test waits for it before asserting.
        waitFor { activity.supportFragmentManager.findFragmentByTag("86") != null }

        assertTrue(activity.supportFragmentManager.findFragmentByTag("86") is UpdateManagerFragment)
        // Made by the injected factory: the default factory could not build it.
        ViewModelProvider(activity)[MainActivityViewModel::class.java]
        // The GL view and the GUI container must share one parent so the GUI can sit over the
        // engine view.
        assertSame(activity.glSurfaceView.parent, activity.guiContainer.parent)
        assertEquals(1, log.calls("initRender").size)
        assertEquals(1, log.calls("resumeEvent").size)
    }
}
