/*
 * Runs the app end to end under Robolectric and prints what happened instead of asserting. It
 * waits for the engine's first showGUI or for the timeout, then reports the fragments seen, the
 * update screen, the background work state, engine GUI and screen-84 messages, notifications,
 * toasts, started activities and the update reports stored in Firestore.
 */
package com.norvavex.bronline

import android.app.NotificationManager
import androidx.work.WorkManager
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The README's start (start.sh): Robolectric plays the device. It launches JNIActivity as the
 * launcher would, reports the default network to the callbacks the app registers, and lets the
 * app run until the engine is asked to show a GUI or start.seconds pass. The engine stand-in takes
 * its scenario from the ENGINE_* environment. Not a test: surefire runs it only by name.
 */
class StartRun : AppTest() {
    @Test
    fun run() {
        // Both limits come from system properties, with defaults of 30 s and 10240 MB of free
        // space.
        val seconds = System.getProperty("start.seconds", "30").toLong()
        freeSpaceMb(System.getProperty("start.freeMb", "10240").toInt())

        val activity = launch()
        networkAvailable()
        val shown = linkedMapOf<String?, String>()
        try {
            waitFor(seconds) {
                // Tags are recorded on every poll, so fragments that close before the end still
                // get reported. linkedMapOf keeps first-seen order, and a tag reused by another
                // fragment takes the newer name.
                activity.supportFragmentManager.fragments.forEach { shown[it.tag] = it.javaClass.simpleName }
                log.calls("showGUI").isNotEmpty()
            }
        } catch (e: AssertionError) {
            // waitFor signals its timeout with an AssertionError, which is caught so the report
            // still prints.
            println("(no GUI shown by the engine in $seconds s)")
        }

        println("== what the app showed")
        shown.forEach { (id, name) -> println("GUI $id shown: $name") }
        activity.supportFragmentManager.fragments.forEach { println("GUI ${it.tag} still open") }
        (activity.supportFragmentManager.findFragmentByTag("86") as? UpdateManagerFragment)?.takeIf { it.view != null }?.let {
            println("update screen: '${it.binding.tvSizeOfUpdate.text}', progress ${it.binding.progressBar.progress}%")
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
        // Each read consumes one started activity, and the sequence ends at the first null.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { println("started activity: $it") }
        Firebase.firestore.documents("ContentUpdateSystemV2").forEach { println("Firestore ContentUpdateSystemV2: $it") }
    }
}
