/*
 * Checks the messages the app sends to the engine, read back through the inherited engine log. It
 * covers the A/B test notice and its marker file, the per-flavor config defaults, and the launcher
 * screen's status JSON and dialog answers. Dialog answers come from the engine scenario set with
 * scenario(), so each waitFor blocks until the asynchronous callback has fired.
 */
package com.norvavex.bronline

import com.google.gson.Gson
import com.norvavex.bronline.game.core.ABTestUtils
import com.norvavex.bronline.game.core.FeatureFlagFlavorValue
import com.norvavex.bronline.launcher.LauncherHelper
import com.norvavex.bronline.launcher.network.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class EngineMessagesTest : AppTest() {

    @Test
    fun abTestSendsOneNoticePerDeviceInsideItsPercent() {
        val activity = launch()
        // A fresh temporary root per run keeps a marker from an earlier run from suppressing the
        // notice.
        val root = Files.createTempDirectory("game").toFile()
        File(root, "com.norvavex.bronline").mkdirs()
        val gamePath = "$root/com.storm.russia/files"
        // checkEnable gets only gamePath, yet the marker is expected under the root next to the
        // game's package folder, whose parent directory is created beforehand.
        val marker = File(root, "com.norvavex.bronline/ab_test_notification_marker_snow")

        // With percent 29, a limit of 30 enables the test (29 < 30) and a limit of 28 does not.
        activity.firebaseInstallationId = "fid-bbbbbbbb" // its percent is 29
        assertTrue(ABTestUtils.checkEnable(false, "snow", 30, gamePath))
        assertTrue(ABTestUtils.checkEnable(false, "snow", 30, gamePath))
        assertTrue(marker.exists())
        // The second enabled call finds the marker and sends nothing, so exactly one notice is
        // logged.
        assertEquals(
            listOf("sendUpdateSystemCodedMessage 26 0 Device used for AB test for snow. FirebaseInstallationId : fid-bbbbbbbb"),
            log.calls("sendUpdateSystemCodedMessage")
        )

        // Falling outside the percent deletes the marker, so re-entering later sends a new notice.
        assertFalse(ABTestUtils.checkEnable(false, "snow", 28, gamePath))
        assertFalse(marker.exists())
        // A forced enable (first argument true) passes even at 0 percent and writes no marker.
        assertTrue(ABTestUtils.checkEnable(true, "snow", 0, gamePath))
        assertFalse(marker.exists())
        activity.firebaseInstallationId = "short" // no usable id: -1, inside any test that is on
        // Here the percent is -1, so any positive limit passes while a limit of 0 still disables
        // the test.
        assertTrue(ABTestUtils.checkEnable(false, "snow", 1, gamePath))
        assertFalse(ABTestUtils.checkEnable(false, "snow", 0, gamePath))
    }

    @Test
    fun configFlagsReadTheSiteValueAndGetTheirDefaults() {
        // The JSON gives one value per flavor, and this build reads the "site" one, 3.
        // connectionTimeout is absent from the JSON, yet after loadDefault it holds the default
        // config's 15 s.
        val received = Gson().fromJson(
            """{"downloadTimeout":{"rustore":1,"google_play":2,"site":3}}""", AppConfig::class.java
        )
        ABTestUtils.loadDefault(AppConfig(), received)
        assertEquals(3, received.downloadTimeout.value)
        // The default comes from the fresh AppConfig: 20 min, that is 1,200,000 ms.
        assertEquals(20 * 60 * 1000, received.downloadTimeout.defaultValue)
        assertEquals(15 * 1000, received.connectionTimeout.value)

        val flag = FeatureFlagFlavorValue(1, 2, 3)
        // loadDefault takes the other flag's value as this flag's default, so 7 becomes
        // defaultValue.
        flag.loadDefault(FeatureFlagFlavorValue(7))
        assertEquals(7, flag.defaultValue)
    }

    @Test
    fun launcherScreenGetsStatusAndAnswersDialogsThroughTheTransport() {
        // Each helper call sends exactly one JSON message to screen 84, in call order. The start
        // message also lists a single "content" entry of the full size.
        LauncherHelper.sendDownloadStarted(5)
        LauncherHelper.sendDownloadProgress(2, 5, 1.5, "b")
        LauncherHelper.sendStatusText("Checking")
        LauncherHelper.sendDownloadComplete()
        assertEquals(
            listOf(
                """sendJsonData 84 {"size":5,"update":[{"name":"content","size":5}]}""",
                """sendJsonData 84 {"UpdateInfo":{"Current":2,"Target":5,"Speed":1.5,"Phase":"b"}}""",
                """sendJsonData 84 {"UpdateInfo":{"Phase":"Checking"}}""",
                """sendJsonData 84 {"UpdateInfo":{"IsComplete":true}}"""
            ),
            log.calls("sendJsonData")
        )

        // The engine answers dialog 8 with true and dialog 6 with false. The launcher-update
        // dialog receives the first answer and the application-update dialog the second.
        scenario("DIALOG_ANSWER" to "8=1,6=0")
        val answers = mutableListOf<Boolean>()
        LauncherHelper.showLauncherUpdateAvailable { answers += it }
        waitFor { answers.size == 1 }
        LauncherHelper.showApplicationUpdateAvailable { answers += it }
        waitFor { answers.size == 2 }
        assertEquals(listOf(true, false), answers)

        // A dialog closed before its answer comes ignores the answer.
        LauncherHelper.showLauncherUpdateAvailable { answers += it }
        LauncherHelper.closeDialog()
        // The engine still delivers a third callback, but closeDialog has already dropped the
        // handler, so answers stays at two.
        waitFor { log.calls("callback 84").size == 3 }
        assertEquals(2, answers.size)
    }
}
