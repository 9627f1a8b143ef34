/*
 * Gives each test a fresh simulated device and helpers to drive it. Before each test, the engine's
 * scenario file is reset, storage is mounted with 10240 MB free, Wi-Fi is the default network,
 * notifications are granted, and WorkManager and Firestore are emptied. Activities started through
 * launch are destroyed after the test. waitFor advances the main looper while background work
 * runs, and the network helpers call the callbacks the app registered.
 */
package com.norvavex.bronline

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import androidx.work.WorkManager
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import com.norvavex.bronline.game.core.JNIActivity
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Base of the tests that run the app: Robolectric plays the device (mounted storage with free
 * space, Wi-Fi as the default network, granted notifications) and the engine stand-in reads its scenario
 * from the file that ENGINE_SCENARIO names.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app get() = RuntimeEnvironment.getApplication()
    private val connectivity get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    protected lateinit var log: EngineLog
    private val launched = mutableListOf<ActivityController<JNIActivity>>()

    @Before
    fun device() {
        // Runs first, so an earlier test's scenario cannot reach this test's engine.
        scenario()
        log = EngineLog()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        freeSpaceMb(10240)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // WorkManager and Firestore outlive a test's application: a new device has no work or reports.
        WorkManager.getInstance(app).pruneWork().result.get(10, TimeUnit.SECONDS)
        Firebase.firestore.clear()
    }

    /** Sets the engine stand-in's settings (ENGINE_* names without the prefix), all others unset. */
    protected fun scenario(vararg settings: Pair<String, Any>) {
        // For example, scenario("X" to 1) writes "ENGINE_X=1" on one line, then a comment line
        // with the current nanoTime, so each write changes the file even when the settings are the
        // same.
        File(System.getenv("ENGINE_SCENARIO")).writeText(
            settings.joinToString("") { (name, value) -> "ENGINE_$name=$value\n" } + "# ${System.nanoTime()}\n"
        )
    }

    protected fun freeSpaceMb(mb: Int) {
        // Converts megabytes into blocks of the shadow's block size; free, total and available are
        // all set to that count.
        val blocks = mb * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE)
        // Both the external files directory and the data directory report this space, so both
        // storage checks see it.
        listOfNotNull(app.getExternalFilesDir(null), Environment.getDataDirectory())
            .forEach { ShadowStatFs.registerStats(it, blocks, blocks, blocks) }
    }

    /**
     * setup takes the activity through create, start and resume; the controller is kept for
     * closeApp.
     */
    protected fun launch(): JNIActivity = Robolectric.buildActivity(JNIActivity::class.java).also { launched += it }.setup().get()

    /** Closes the test's app, so its observers of process-wide state (WorkManager) do not act in later tests. */
    @After
    fun closeApp() {
        // Each launched activity is taken through pause, stop and destroy.
        launched.forEach { it.pause().stop().destroy() }
        launched.clear()
    }

    /** What Android does for a newly registered default-network callback. */
    protected fun networkAvailable() {
        // Requires an active network; every registered callback receives it, not only the app's.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
    }

    protected fun networkLost() {
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    protected fun waitFor(seconds: Long = 15, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("condition not met in $seconds s; engine log: ${log.lines()}", System.currentTimeMillis() < deadline)
            // Advances the main looper by 50 ms of simulated time, then sleeps 20 ms of real time
            // so background threads can progress. Once the deadline passes, the assertion fails
            // with the engine log.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // Runs the main-thread tasks that were posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
