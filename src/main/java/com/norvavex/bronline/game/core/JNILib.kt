package com.norvavex.bronline.game.core

import org.json.JSONObject

/**
 * Calls into the native game engine (libgame.so). The engine answers through JNIJSONTransport.
 */
object JNILib {
    @JvmStatic external fun initRender(width: Int, height: Int, densityDpi: Int, density: Float, versionCode: Int): Boolean
    @JvmStatic external fun step()
    @JvmStatic external fun resize(width: Int, height: Int)
    @JvmStatic external fun multiTouchEvent(action: Int, pointerId: Int, x0: Int, y0: Int, x1: Int, y1: Int, x2: Int, y2: Int)
    @JvmStatic external fun pauseEvent()
    @JvmStatic external fun resumeEvent()
    @JvmStatic external fun sendUpdateSystemCodedMessage(code: Int, subCode: Int, message: String)
    @JvmStatic external fun sendJsonData(id: Int, data: ByteArray)
    @JvmStatic external fun showGUI(id: Int, json: String)
    @JvmStatic external fun getUpdateInfo(architectureFolder: String): LongArray
    @JvmStatic external fun downloadResources(
        isEnabledRecovery: Boolean,
        downloadSpeedLimit: Int,
        isEnabledCheckResources: Boolean,
        downloadTimeout: Int,
        connectionTimeout: Int,
        isEnabledSendingOfCDNMetric: Boolean,
        forceCheckResources: Boolean
    ): Boolean
    @JvmStatic external fun cancelDownloadResources()
    @JvmStatic external fun getCurrentPatchVersion(): Int
    @JvmStatic external fun getTargetPatchVersion(): Int
    @JvmStatic external fun getCompatibleClientVersion(): Int
    @JvmStatic external fun removeLastCheckDateMarker()
    @JvmStatic external fun quitGame()
    @JvmStatic external fun onSoftwareKeyboardVisible(visible: Boolean)
    @JvmStatic external fun onSoftwareKeyboardText(text: String, selectionStart: Int, selectionEnd: Int)

    @JvmStatic
    fun deliverJson(id: Int, json: JSONObject) {
        sendJsonData(id, json.toString().toByteArray(Charsets.UTF_8))
    }
}
