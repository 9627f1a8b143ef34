/*
 * Drives the native renderer from GLSurfaceView callbacks. Construction initialises native
 * rendering with the real display size and density, onSurfaceChanged forwards resizes, and
 * onDrawFrame steps the native loop. Three companion flags are shared by every instance for the
 * life of the process: whether native init succeeded, whether the GL context counts as lost, and
 * whether a surface was already created. A second onSurfaceCreated is treated as a lost context,
 * which stops drawing and restarts the app. The first onSurfaceCreated checks GL extensions and
 * picks the texture folder for the view model.
 */
package com.norvavex.bronline.game.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.WindowManager
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.system.exitProcess

class JNIRenderer(
	val mainActivityViewModel: MainActivityViewModel?,
    val activity: Activity
) : GLSurfaceView.Renderer {
	/**
	 * These flags live in the companion, so a renderer built later in the same process sees a
	 * surface created by an earlier one.
	 */
	companion object {
		private var initialized = false
		private var GLContextLost = false

        private var wasSurfaceCreated = false;
	}
	init {
        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics();
        // getRealMetrics includes the system bar areas, so the full physical screen size is
        // passed.
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)

		initialized = JNILib.initRender(
            displayMetrics.widthPixels,
            displayMetrics.heightPixels,
            displayMetrics.densityDpi,
			displayMetrics.density,
            1488
		)
	}

    private fun triggerCleanRestart() {
        try {
            val context = JNIActivity.getContext()
            // makeRestartActivityTask clears the task and starts the launch activity fresh, and
            // exitProcess then drops all native state. If anything throws, only a log is written,
            // and GLContextLost keeps drawing stopped.
            val intent = Intent.makeRestartActivityTask(
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
            )
            context.startActivity(intent)
            exitProcess(0)
        } catch (e: Exception) {
            crashlyticsLog("Was not able to restart application: $e", "GL_RENDERER_TAG")
        }
    }

	override fun onDrawFrame(gl: GL10) {
		// Once the context is marked lost, drawing never resumes in this process.
		if (!initialized || GLContextLost) return
		JNILib.step()
	}

	override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
		// Resizes are ignored when native init failed.
		if (initialized) JNILib.resize(width, height)
	}

	override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        if (wasSurfaceCreated) {
            crashlyticsLog("onSurfaceCreated was called again. Seems GL context was lost. App will be restarted", "GL_RENDERER_TAG")
            // The restart is posted to the main looper because this callback runs on the GL
            // thread.
            Handler(Looper.getMainLooper()).post {
                triggerCleanRestart()
            }
            GLContextLost = true
            return
        }

        val ext = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        crashlyticsLog("onSurfaceCreated with GL extensions: ${ext}", "GL_RENDERER_TAG")

        // This check only logs, so rendering continues without these extensions. A null extension
        // string skips the check.
        if (
            ext != null
            && !(
                ext.contains("GL_ARM_shader_framebuffer_fetch")
                || ext.contains("GL_EXT_shader_pixel_local_storage2")
                || ext.contains("GL_EXT_shader_pixel_local_storage")
                || ext.contains("GL_EXT_shader_framebuffer_fetch")
            )
        ) {
            val error = Throwable("GL_EXTENSIONS is null or GL_ARM_shader_framebuffer_fetch or GL_EXT_shader_pixel_local_storage2 or GL_EXT_shader_pixel_local_storage or GL_EXT_shader_framebuffer_fetch not supported!");
            crashlyticsRecordNewException(error.toString());
        }

        // ETC2 is the default. ASTC is chosen only when the extension list contains
        // GL_KHR_texture_compression_astc_ldr.
        var architectureFolder = "etc2";

        if (ext != null && ext.contains("GL_KHR_texture_compression_astc_ldr")) {
            architectureFolder = "astc";
        }

        crashlyticsLog("Architecture Folder: ${architectureFolder}", tag = "GL_RENDERER_TAG")

        mainActivityViewModel?.currentArchitectureFolder = architectureFolder;

        wasSurfaceCreated = true
	}
}
