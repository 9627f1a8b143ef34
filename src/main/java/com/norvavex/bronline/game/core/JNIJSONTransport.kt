package com.norvavex.bronline.game.core

import android.os.Handler
import android.os.Looper
import com.norvavex.bronline.game.GUIManager
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.LauncherHelper
import com.norvavex.bronline.launcher.data.UpdateManagerErrorModel
import com.norvavex.bronline.launcher.download.UpdateManagerResetProgressModel
import com.norvavex.bronline.launcher.download.UpdateManagerUiEventsModel
import org.json.JSONObject

/**
 * Messages from the engine to the app, and the few questions the app asks the engine.
 */
object JNIJSONTransport {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Called by the engine, from any thread. */
    @JvmStatic
    fun onJsonDataIncoming(id: Int, data: ByteArray) {
        val json = JSONObject(String(data, Charsets.UTF_8))
        val component = App.appComponent()
        when (id) {
            100 -> component.updateManagerCallbackData().uiEvents.tryEmit(
                UpdateManagerUiEventsModel(
                    totalBytes = json.optLong("b"),
                    filesOrBytesInfo = json.optString("i"),
                    currentNumFile = json.optLong("n"),
                    countFiles = json.optLong("f"),
                    currentSpeed = json.optLong("s")
                )
            )
            101 -> component.updateManagerCallbackData().resetProgressEvents.tryEmit(
                UpdateManagerResetProgressModel(json.optString("i"), json.optLong("b"))
            )
            102 -> component.updateManagerErrorCallbackData().errors.tryEmit(
                UpdateManagerErrorModel(json.optInt("c"), json.optString("em"))
            )
            84 -> mainHandler.post { LauncherHelper.handleJson(id, json) }
            else -> mainHandler.post { GUIManager.getInstance().onPacketIncoming(id, json) }
        }
    }

    @JvmStatic
    fun getCompatibleClientVersion(): Int = JNILib.getCompatibleClientVersion()

    @JvmStatic
    fun quitGame() = JNILib.quitGame()
}
