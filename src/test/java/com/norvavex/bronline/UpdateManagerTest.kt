/*
 * Runs the launcher's update flow with MockWebServer config servers on fixed ports 18081 (primary)
 * and 18082 (backup) and an engine whose scenario sets the update size, download time, failures
 * and dialog answers. The flow fetches the config, asks the engine for update info, may ask the
 * player through screen-84 dialogs, and runs the download as unique background work. Each test
 * reads the outcome from the engine log, the work state, Firestore and the started intents.
 * Servers are shut down after each test so the fixed ports are free again.
 */
package com.norvavex.bronline

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import com.norvavex.bronline.launcher.update.MemorySpaceChecker
import com.norvavex.bronline.launcher.update.StoreUpdateHelper
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import okhttp3.Credentials
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS

/** The launcher's update jobs as the app runs them: CDN config, engine, dialogs on screen 84, work. */
class UpdateManagerTest : AppTest() {
    private val servers = mutableListOf<MockWebServer>()
    /**
     * The unique work list is read fresh on each access; it stays empty when nothing was enqueued.
     */
    private val work get() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("UpdateManagerInBackground").get()

    @After
    fun stopServers() = servers.forEach { it.shutdown() }

    private fun cdn(port: Int, vararg replies: MockResponse) =
        MockWebServer().apply { replies.forEach(::enqueue); start(port); servers += this }

    private fun config(noConfirmBytes: Long = 52428800) = MockResponse()
        .setBody(File("stubs/cdn/app_config.json").readText().replace("52428800", "$noConfirmBytes"))

    private fun start(): JNIActivity = launch().also { networkAvailable() }

    /**
     * Selects screen-84 dialogs by their "t" field, where the digits must be followed by a comma
     * or a closing brace, so t 4 never matches t 40.
     */
    private fun dialogs(t: Int) = log.calls("sendJsonData 84").map { it.substringAfter("84 ") }.filter { Regex("""\{"t":$t[,}]""").containsMatchIn(it) }

    private fun mainMenuShown() = log.calls("showGUI 85").isNotEmpty()

    private fun workEnded(state: WorkInfo.State) {
        // Waits for the single unique work to reach the given end state.
        waitFor { work.singleOrNull()?.state == state }
        val until = System.currentTimeMillis() + 500 // the screen's observers follow the work's end
        // Then waits another 500 ms so the screen's observers can react to the end.
        waitFor { System.currentTimeMillis() > until }
    }

    @Test
    fun backupConfigIsUsedWhenThePrimaryFails() {
        // 104857600 bytes is 100 MB.
        scenario("UPDATE_SIZE" to 104857600, "DOWNLOAD_MS" to 100)
        val primary = cdn(18081, MockResponse().setResponseCode(500))
        val backup = cdn(18082, config(noConfirmBytes = 209715200))
        start()
        waitFor { mainMenuShown() }

        // takeRequest returns null after 1 s without a request, which fails the header check.
        assertEquals(Credentials.basic("launcher", "launcher-pass"), primary.takeRequest(1, SECONDS)?.getHeader("Authorization"))
        assertEquals(Credentials.basic("backup", "backup-pass"), backup.takeRequest(1, SECONDS)?.getHeader("Authorization"))
        // 100 MB is above the default 50 MB but below the backup config's 200 MB: no question asked.
        assertEquals(emptyList<String>(), dialogs(7))
        assertEquals(1, log.calls("downloadResources").size)
    }

    @Test
    fun bothServicesFailingShowsTheNetworkErrorWhoseAcceptRetries() {
        scenario("DIALOG_ANSWER" to "4=1")
        // Every primary request is disconnected at once. The backup first answers 503, and after
        // the accepted retry it returns the config.
        cdn(18081).dispatcher = QueueDispatcher().apply {
            setFailFast(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        }
        val backup = cdn(18082, MockResponse().setResponseCode(503), config())
        start()
        waitFor { mainMenuShown() }

        assertEquals(listOf("""{"t":4,"message":"network_error, 1"}"""), dialogs(4))
        // Two backup requests prove the accepted network-error dialog retried, while update info
        // was still requested only once.
        assertEquals(2, backup.requestCount)
        assertEquals(1, log.calls("getUpdateInfo").size)
    }

    @Test
    fun smallUpdateDownloadsAtOnceShowingProgressThenOpensTheMainMenu() {
        // 10485760 bytes is 10 MB, below the 50 MB limit, so no confirm dialog 7 appears.
        scenario("UPDATE_SIZE" to 10485760)
        cdn(18081, config())
        val activity = start()
        var bar = 0
        // The bar is sampled on every poll because the fragment's view may already be gone once
        // the main menu shows; the maximum seen is kept.
        waitFor {
            (activity.supportFragmentManager.findFragmentByTag("86") as? UpdateManagerFragment)
                ?.takeIf { it.view != null }?.let { bar = maxOf(bar, it.binding.progressBar.progress) }
            mainMenuShown()
        }

        assertTrue("progress bar reached $bar%", bar in 1..100)
        assertEquals(emptyList<String>(), dialogs(7))
        val screen = log.calls("sendJsonData 84").map { it.substringAfter("84 ") }
        assertEquals("""{"size":10485760,"update":[{"name":"content","size":10485760}]}""", screen.first())
        // The halfway report: 5242880 of 10485760 bytes.
        assertTrue(screen.contains("""{"UpdateInfo":{"Current":5242880,"Target":10485760,"Speed":10,"Phase":"b"}}"""))
        assertEquals("""{"UpdateInfo":{"IsComplete":true}}""", screen.last())
        assertEquals(WorkInfo.State.SUCCEEDED, work.single().state)
    }

    @Test
    fun updateAboveTheConfirmSizeAsksFirstAndDownloadsWhenAccepted() {
        // 100 MB is above the 50 MB limit, so dialog 7 asks for confirmation, and the accept
        // answer leads to one download.
        scenario("UPDATE_SIZE" to 104857600, "DIALOG_ANSWER" to "7=1", "DOWNLOAD_MS" to 100)
        cdn(18081, config())
        start()
        waitFor { mainMenuShown() }

        assertEquals(listOf("""{"t":7,"size":104857600}"""), dialogs(7))
        assertEquals(1, log.calls("downloadResources").size)
    }

    @Test
    fun tooLittleFreeSpaceShowsTheSpaceDialogAndStartsNothing() {
        scenario("UPDATE_SIZE" to 104857600)
        freeSpaceMb(5)
        cdn(18081, config())
        val activity = start()
        waitFor { dialogs(3).isNotEmpty() }

        // Missing space with the 550 MB margin: 100 + 550 - 5 MB.
        assertEquals(listOf("""{"t":3,"size":${645 * 1048576L}}"""), dialogs(3))
        assertEquals(emptyList<String>(), dialogs(7))
        val fragment = activity.supportFragmentManager.findFragmentByTag("86") as UpdateManagerFragment
        // The download never started, so the progress bar stays hidden and no work is enqueued.
        assertTrue(fragment.binding.progressBar.visibility != View.VISIBLE)
        assertEquals(emptyList<WorkInfo>(), work)
    }

    @Test
    fun freeSpaceRuleSkipsAnUnknownAmountAndRejectsAFailedReading() {
        launch()
        // A null third argument is an unknown amount and passes the check.
        assertTrue(MemorySpaceChecker.isEnoughFreeSpace(app, 100.0, null))
        assertTrue(MemorySpaceChecker.isEnoughFreeSpace(app, 100.0, 100))
        // -1 is a failed reading; it fails the check and shows space dialog 3 with 551.5 × 1048576
        // bytes, truncated to a Long.
        assertFalse(MemorySpaceChecker.isEnoughFreeSpace(app, 0.5, -1))
        assertEquals(listOf("""{"t":3,"size":${(551.5 * 1048576).toLong()}}"""), dialogs(3))
    }

    @Test
    fun failedDownloadIsReportedCancelledOnceAndOffersARetry() {
        // The engine fails the download with code 7 after 100 ms.
        scenario("UPDATE_SIZE" to 10485760, "DOWNLOAD_FAIL" to 7, "DOWNLOAD_MS" to 100)
        cdn(18081, config())
        start()
        workEnded(WorkInfo.State.FAILED)

        // single() requires exactly one report for the failure.
        val report = Firebase.firestore.documents("ContentUpdateSystemV2").single()
        assertEquals(100, report["currentVer"])
        assertEquals(101, report["targetVer"])
        assertEquals("7", report["error"])
        assertEquals("download failed with code 7", report["message"])
        assertTrue(report["device"].toString().isNotBlank() && report["arch"] != null)
        // Cancel is sent once, and the error dialog 4 carries the failure message.
        assertEquals(1, log.calls("cancelDownloadResources").size)
        assertEquals(listOf("""{"t":4,"message":"download failed with code 7"}"""), dialogs(4))
        assertFalse(mainMenuShown())
    }

    @Test
    fun losingTheNetworkCancelsTheDownloadOnce() {
        // A 10 s download keeps the work running while the network is dropped.
        scenario("UPDATE_SIZE" to 10485760, "DOWNLOAD_MS" to 10000)
        cdn(18081, config())
        start()
        // The network is dropped only after the engine has logged callback 100.
        waitFor { log.calls("callback 100").isNotEmpty() }
        networkLost()
        workEnded(WorkInfo.State.FAILED)

        assertEquals(1, log.calls("cancelDownloadResources").size)
        assertEquals(1, log.calls("download cancelled").size)
        assertFalse(mainMenuShown())
    }

    private fun launcherUpdateStarts(): Intent {
        // With 1500 as the compatible version, the launcher-update dialog 8 appears and is
        // accepted. The peek waits without consuming the intent, and the return takes it.
        scenario("COMPATIBLE_VERSION" to 1500, "DIALOG_ANSWER" to "8=1")
        cdn(18081, config())
        start()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(listOf("""{"t":8}"""), dialogs(8))
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun acceptedLauncherUpdateAsksForInstallPermissionFirst() {
        val intent = launcherUpdateStarts()
        // Without install permission, the accepted update opens this package's unknown-sources
        // settings.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        assertEquals("package:com.norvavex.bronline", intent.dataString)
    }

    @Test
    fun acceptedLauncherUpdateWithPermissionOpensTheInstallerOnTheProviderUri() {
        // With permission, the installer opens the launcher.apk provider URI with read permission
        // granted, and the engine is asked once to remove its last-check marker.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val intent = launcherUpdateStarts()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://com.norvavex.bronline.provider/external_files/launcher.apk", intent.dataString)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(1, log.calls("removeLastCheckDateMarker").size)
    }

    @Test
    fun storeUpdateComparesTheEngineVersionAndOpensTheMarketPage() {
        val activity = launch()
        scenario("COMPATIBLE_VERSION" to 1488)
        // A compatible version of 1488 passes, and one higher, 1489, does not.
        assertTrue(StoreUpdateHelper.isClientVersionCompatible())
        scenario("COMPATIBLE_VERSION" to 1489, "DIALOG_ANSWER" to "6=1")
        assertFalse(StoreUpdateHelper.isClientVersionCompatible())

        StoreUpdateHelper.promptStoreUpdate(activity)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!, intent.dataString!!.startsWith("market://details?id="))
    }

    @Test
    fun marketCheckPostsTheLauncherVersionState() {
        scenario("COMPATIBLE_VERSION" to 1500)
        val viewModel = ViewModelProvider(launch())[MainActivityViewModel::class.java]
        // The market check posts asynchronously; with 1500 the posted state is false.
        waitFor { viewModel._isActualVersion.value != null }
        assertEquals(false, viewModel._isActualVersion.value)
    }
}
