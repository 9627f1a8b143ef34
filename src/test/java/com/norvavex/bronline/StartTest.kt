package com.norvavex.bronline

import android.os.Looper
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherActivityShowsTheUpdateScreen() {
        val log = EngineLog()
        val activity = Robolectric.buildActivity(JNIActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentByTag("86") is UpdateManagerFragment)
        assertEquals(1, log.calls("initRender").size)
    }
}
