/*
 * Drives the game-core bridge against the logging engine. JNIRenderer is checked for the display
 * metrics it passes, its texture folder choice and its resize and draw forwarding. The GL view is
 * checked for touch, pause and resume, the keyboard helper for text editing and engine notices,
 * and startup for the DevHub device id and server address. Each launch() already logs its own
 * engine calls, so expected counts include the activity's own renderer and lifecycle.
 */
package com.norvavex.bronline

import android.graphics.Rect
import android.os.SystemClock
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.MotionEvent
import androidx.lifecycle.ViewModelProvider
import com.norvavex.bronline.game.core.JNIRenderer
import com.norvavex.bronline.game.core.keyboardHelper.NoesisFakeEdit
import com.norvavex.bronline.game.core.keyboardHelper.NoesisInputScope
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GameCoreTest : AppTest() {

    @Test
    fun rendererPassesMetricsPicksTexturesAndForwardsDrawAndResize() {
        val activity = launch()
        val viewModel = ViewModelProvider(activity)[MainActivityViewModel::class.java]
        val metrics = DisplayMetrics().also { activity.windowManager.defaultDisplay.getRealMetrics(it) }
        // Building a renderer logs initRender, and the launched activity's renderer already logged
        // one, so two identical lines are expected.
        val renderer = JNIRenderer(viewModel, activity)
        // String.format uses the default locale and prints density with %f, so the expected line
        // must be built the same way rather than hard-coded.
        val expected = String.format("initRender %d %d %d %f 1488", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, metrics.density)
        assertEquals(listOf(expected, expected), log.calls("initRender"))

        // A GL10 proxy that returns null for every call; the renderer only hands it on.
        val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        // Cleared first, so the assertion proves onSurfaceCreated chose the folder.
        viewModel.currentArchitectureFolder = ""
        // Robolectric's GL driver reports no extensions, so no ASTC: the default folder.
        renderer.onSurfaceCreated(gl, object : EGLConfig() {})
        assertEquals("etc2", viewModel.currentArchitectureFolder)
        renderer.onSurfaceChanged(gl, 800, 480)
        renderer.onDrawFrame(gl)
        // The new size is forwarded once, and the single frame drawn logs one "step".
        assertEquals(listOf("resize 800 480"), log.calls("resize"))
        assertEquals(listOf("step"), log.calls("step"))
    }

    @Test
    fun touchesPauseAndResumeReachTheEngine() {
        val activity = launch()
        val now = SystemClock.uptimeMillis()
        // A one-pointer down event at (120, 45); the engine receives it asynchronously, hence the
        // wait.
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 45f, 0)
        activity.glSurfaceView.onTouchEvent(down)
        waitFor { log.calls("multiTouchEvent").isNotEmpty() }
        assertEquals(listOf("multiTouchEvent 0 0 120 45 0 0 0 0"), log.calls("multiTouchEvent"))

        activity.glSurfaceView.onPause()
        waitFor { log.calls("pauseEvent").isNotEmpty() }
        activity.glSurfaceView.onResume()
        // Two resumeEvent lines: one from launch() and one from this onResume.
        waitFor { log.calls("resumeEvent").size == 2 }
    }

    @Test
    fun softwareKeyboardEditsTextAndTellsTheEngine() {
        val keyboard = launch().keyboardHelper
        // Opens on "ab" with selection 1..2 and a field rectangle in left, top, right, bottom
        // order.
        keyboard.open("ab", 1, 2, NoesisInputScope.Default, false, false, Rect(10, 20, 110, 60))
        val edit = keyboard.textEdit as NoesisFakeEdit
        assertTrue(keyboard.isOpen)
        assertTrue(edit.isFocused)
        assertEquals(listOf("onSoftwareKeyboardVisible 1"), log.calls("onSoftwareKeyboardVisible"))

        // Committing "c" over the selected "b" gives "ac" with the cursor at 2.
        edit.inputConnection!!.commitText("c", 1)
        // setText and setSoftwareKeyboardSelection send nothing to the engine, so only the two
        // commits are logged.
        keyboard.setText("hello", 5, 5)
        keyboard.setSoftwareKeyboardSelection(1, 3)
        // Selecting 1..3 of "hello" covers "el", and committing "EY" gives "hEYlo" with the cursor
        // at 3.
        edit.inputConnection!!.commitText("EY", 1)
        assertEquals(listOf("onSoftwareKeyboardText ac 2 2", "onSoftwareKeyboardText hEYlo 3 3"), log.calls("onSoftwareKeyboardText"))

        keyboard.relocateInputField(5, 6, 55, 36)
        // The new rectangle is applied directly to the edit view's bounds.
        assertEquals(Rect(5, 6, 55, 36), Rect(edit.left, edit.top, edit.right, edit.bottom))

        keyboard.close()
        assertFalse(keyboard.isOpen)
        // Closing removes the edit view from its parent and clears the helper's reference to it.
        assertNull(keyboard.textEdit)
        assertNull(edit.parent)
        assertEquals("onSoftwareKeyboardVisible 0", log.calls("onSoftwareKeyboardVisible").last())
    }

    @Test
    fun engineAsksDevHubForDeviceIdAndTheConfiguredServer() {
        // The id is set before launch because the engine reads it during startup.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-42")
        launch()
        assertEquals(listOf("devhub deviceId=device-42 server=127.0.0.1:50051"), log.calls("devhub"))

        // commit() writes synchronously, so the next launch already reads the new address.
        Preferences.of(app).edit().putString("DevHubServerAddress", "devhub.local:7000").commit()
        launch()
        assertEquals("devhub deviceId=device-42 server=devhub.local:7000", log.calls("devhub").last())
    }
}
