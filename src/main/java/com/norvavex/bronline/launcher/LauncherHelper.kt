package com.norvavex.bronline.launcher

import com.norvavex.bronline.game.core.JNILib
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * LauncherHelper - Helper for launcher UI messages.
 *
 * Provides typed API for the launcher screen to:
 * - Report update status (download start, progress, phase text, completion)
 * - Report errors (network, storage)
 * - Show dialogs and receive their results
 */
object LauncherHelper {

    /**
     * Dialog types for UI interaction.
     */
    private enum class DialogType(val value: Int) {
        BanReason(1),
        Policy(2),
        InsufficientSpace(3),
        NetworkError(4),
        Rules(5),
        ApplicationUpdate(6),
        ContentUpdate(7),
        LauncherUpdate(8)
    }

    /**
     * Dialog responses.
     */
    private enum class DialogResult(val value: Int) {
        Accept(1),
        Reject(0)
    }

    /**
     * State for dialog responses.
     */
    private var onDialogResult: ((Boolean) -> Unit)? = null

    // =====================================================================
    // PUBLIC API
    // =====================================================================

    /**
     * Send download started event to the launcher screen.
     *
     * JSON format: {"size": N, "update": [{"name":"content","size":N}]}
     *
     * @param size Total bytes to download
     */
    fun sendDownloadStarted(size: Long) {
        val json = JSONObject().apply {
            put("size", size)
            // This is a single "content" entry whose size matches the top-level "size", e.g.
            // 1048576 appears in both places.
            put("update", JSONArray("[{\"name\":\"content\",\"size\":$size}]"))
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Send progress update to the launcher screen.
     *
     * JSON format: {"UpdateInfo": {"Current": N, "Target": N, "Speed": N, "Phase": "..."}}
     *
     * @param currentBytes Current bytes processed
     * @param totalBytes Total bytes to process
     * @param speed Download speed (optional)
     * @param phase Current phase text (optional)
     */
    fun sendDownloadProgress(
        currentBytes: Long,
        totalBytes: Long,
        speed: Double = 0.0,
        phase: String = ""
    ) {
        val json = JSONObject().apply {
            val updateInfo = JSONObject().apply {
                put("Current", currentBytes)
                put("Target", totalBytes)
                put("Speed", speed)
                put("Phase", phase)
            }
            put("UpdateInfo", updateInfo)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Send phase text update to the launcher screen.
     * Used for status/phase text without progress numbers.
     *
     * JSON format: {"UpdateInfo": {"Phase": "..."}}
     *
     * @param text Status text to display
     */
    fun sendStatusText(text: String) {
        val json = JSONObject().apply {
            val updateInfo = JSONObject().apply {
                // Only "Phase" is sent, so the byte counts and speed are left out of this update.
                put("Phase", text)
            }
            put("UpdateInfo", updateInfo)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Send download complete event to the launcher screen.
     *
     * JSON format: {"UpdateInfo": {"IsComplete": true}}
     */
    fun sendDownloadComplete() {
        val json = JSONObject().apply {
            val updateInfo = JSONObject().apply {
                // This carries no byte counts, so the final numbers come from the last progress
                // update.
                put("IsComplete", true)
            }
            put("UpdateInfo", updateInfo)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Report ban reason and wait for user acknowledgment.
     *
     * @param callback Called when user dismisses
     */
    @Throws(JSONException::class)
    fun showBanReason(callback: () -> Unit) {
        // Only one dialog can be pending at a time, so this replaces any earlier handler, and that
        // earlier callback never fires.
        onDialogResult = { callback() }
        val json = JSONObject().apply {
            put("t", DialogType.BanReason.value)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Report insufficient storage space error.
     *
     * @param spaceNeeded Bytes needed
     * @param callback Called when user dismisses
     */
    fun showInsufficientSpaceError(spaceNeeded: Long, callback: () -> Unit) {
        onDialogResult = { callback() }
        val json = JSONObject().apply {
            put("t", DialogType.InsufficientSpace.value)
            put("size", spaceNeeded)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Report network error.
     *
     * @param message Error message
     * @param callback Called when user dismisses
     */
    fun showNetworkError(message: String, callback: () -> Unit) {
        onDialogResult = { callback() }
        val json = JSONObject().apply {
            put("t", DialogType.NetworkError.value)
            put("message", message)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Show registration rules and wait for the user's response.
     *
     * @param callback Called when user responds, regardless of the answer
     */
    @Throws(JSONException::class)
    fun showRegistrationRules(callback: () -> Unit) {
        // The accept/reject answer is dropped, so the callback runs the same way either way.
        onDialogResult = { accepted -> callback() }
        val json = JSONObject().apply {
            put("t", DialogType.Rules.value)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Show application update available dialog.
     *
     * @param callback Called with user response
     */
    fun showApplicationUpdateAvailable(callback: (Boolean) -> Unit) {
        onDialogResult = callback
        val json = JSONObject().apply {
            put("t", DialogType.ApplicationUpdate.value)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Show content update available dialog.
     *
     * @param size Size of update
     * @param callback Called with user response
     */
    fun showContentUpdateAvailable(size: Long, callback: (Boolean) -> Unit) {
        onDialogResult = callback
        val json = JSONObject().apply {
            put("t", DialogType.ContentUpdate.value)
            put("size", size)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Show launcher update available dialog.
     *
     * @param callback Called with user response
     */
    fun showLauncherUpdateAvailable(callback: (Boolean) -> Unit) {
        onDialogResult = callback
        val json = JSONObject().apply {
            put("t", DialogType.LauncherUpdate.value)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Close current dialog.
     */
    fun closeDialog() {
        // Dropping the handler first means a response that arrives after closing is ignored.
        onDialogResult = null
        val json = JSONObject().apply {
            put("cd", 1)
        }
        JNILib.deliverJson(84, json)
    }

    /**
     * Handle incoming JSON for the launcher screen.
     *
     * @param screenId UI screen ID
     * @param json Incoming JSON data
     */
    fun handleJson(screenId: Int, json: JSONObject) {
        // Every message in this object is sent to screen 84, so that is the only screen it
        // answers.
        if (screenId != 84) {
            return
        }

        // Handle dialog responses
        val dialogResponse = json.optInt("t", 0)
        // Messages with no "t", or a "t" of zero or below, are not dialog responses and are
        // ignored.
        if (dialogResponse > 0) {
            // The handler is cleared before it runs, so a callback that opens another dialog keeps
            // its new handler, and a repeated response is ignored.
            val callback = onDialogResult
            if (callback != null) {
                onDialogResult = null
                // A missing "r" or any value other than 1 counts as a rejection.
                val accepted = json.optInt("r", DialogResult.Reject.value) == DialogResult.Accept.value
                callback(accepted)
            }
        }
    }
}
