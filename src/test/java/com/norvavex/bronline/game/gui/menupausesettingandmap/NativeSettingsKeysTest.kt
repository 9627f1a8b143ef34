/*
 * Checks that Gson maps the engine's settings JSON onto NativeSettingsKeys. The JSON names res,
 * joysens and playerServerId land in resolution, joySens and lastServer. The unknown key is
 * ignored, and keys the JSON lacks stay null, so the whole object compares equal to one built with
 * only these fields.
 */
package com.norvavex.bronline.game.gui.menupausesettingandmap

import com.google.gson.Gson
import com.norvavex.bronline.game.gui.menupausesettingandmap.data.NativeSettingsKeys
import org.junit.Assert.assertEquals
import org.junit.Test

class NativeSettingsKeysTest {
    @Test
    fun engineSettingsJsonFillsTheKeysItHasAndLeavesTheOthersNull() {
        val json = """{"res":2,"fps":60,"hardwareMaxFps":120,"enableAudioThread":1,"joysens":0.75,
            "aimCamSensY":1.5,"uiLanguage":"ru","playerServerId":7,"authAccessToken":"token",
            "unknown":3}"""
        assertEquals(
            NativeSettingsKeys(
                resolution = 2, fps = 60, hardwareMaxFps = 120, enableAudioThread = 1,
                joySens = 0.75f, aimCamSensY = 1.5f, uiLanguage = "ru", lastServer = 7,
                authAccessToken = "token"
            ),
            Gson().fromJson(json, NativeSettingsKeys::class.java)
        )
    }
}
