package com.norvavex.bronline

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import androidx.work.WorkManager
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The README's start (start.sh): Robolectric plays the device. It launches JNIActivity as the
 * launcher would, reports the default network to the callbacks the app registers, and lets the
 * app run until GUI 85 is shown or start.seconds pass. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartRun {
    @Test
    fun run() {
        val seconds = System.getProperty("start.seconds", "30").toLong()
        val freeBlocks = System.getProperty("start.freeMb", "10240").toInt() * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        app.getExternalFilesDir(null)?.let { ShadowStatFs.registerStats(it, freeBlocks, freeBlocks, freeBlocks) }
        val log = EngineLog()

        val activity = Robolectric.buildActivity(JNIActivity::class.java).setup().get()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }

        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline && log.calls("showGUI").isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()

        println("== what the app showed")
        activity.supportFragmentManager.fragments.forEach { println("GUI fragment ${it.tag}: ${it.javaClass.simpleName}") }
        (activity.supportFragmentManager.findFragmentByTag("86") as? UpdateManagerFragment)?.view?.let {
            val binding = (activity.supportFragmentManager.findFragmentByTag("86") as UpdateManagerFragment).binding
            println("update screen: '${binding.tvSizeOfUpdate.text}', progress ${binding.progressBar.progress}%")
        }
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("UpdateManagerInBackground").get()
            .forEach { println("update work: ${it.state}") }
        log.calls("showGUI").forEach { println("engine GUI: $it") }
        log.calls("sendJsonData 84").forEach { println("launcher screen 84: ${it.removePrefix("sendJsonData 84 ")}") }
        val notifications = app.getSystemService(NotificationManager::class.java)
        shadowOf(notifications).allNotifications.forEach {
            println("notification: ${it.extras.getCharSequence("android.title")} - ${it.extras.getCharSequence("android.text")}")
        }
        ShadowToast.getLatestToast()?.let { println("toast: ${ShadowToast.getTextOfLatestToast()}") }
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { println("started activity: $it") }
        Firebase.firestore.documents("ContentUpdateSystemV2").forEach { println("Firestore ContentUpdateSystemV2: $it") }
    }
}
