/*
 * Decides whether the installed client meets the minimum version reported by the native side and
 * sends the user to the app's Play Store page. promptStoreUpdate asks the user first and closes
 * the app either way, while openStorePage falls back from the store app to the web page.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNIJSONTransport
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.LauncherHelper

object StoreUpdateHelper {

    @JvmStatic
    fun isClientVersionCompatible(): Boolean {
        // A fixed code compared against the native value; the check fails only when this number is
        // strictly lower.
        val currentVersion = 1488
        val compatible = JNIJSONTransport.getCompatibleClientVersion()
        if (currentVersion < compatible) {
            crashlyticsLog("Client version $currentVersion is lower than compatible client version = $compatible")
            return false
        }

        return true
    }

    @JvmStatic
    fun promptStoreUpdate(activity: Activity) {
        // Accepting opens the store page and then finishes every activity of the task; declining
        // finishes only this activity.
        LauncherHelper.showApplicationUpdateAvailable { agree ->
            if (agree) {
                crashlyticsLog("StoreUpdateHelper LauncherHelper.showApplicationUpdateAvailable accepted site")
                openStorePage(activity)
                activity.finishAffinity()
            } else {
                crashlyticsLog("StoreUpdateHelper LauncherHelper.showApplicationUpdateAvailable rejected site")
                activity.finish()
            }
        }
    }

    private fun openStorePage(activity: Activity) {
        try {
            // The market scheme needs an installed store app; without one,
            // ActivityNotFoundException leads to the https page.
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.storm.russia"))
            )
        } catch (e: ActivityNotFoundException) {
            crashlyticsLog(
                "StoreUpdateHelper store app not found for " +
                    "market://details?id=com.storm.russia" +
                    ", fallback to https://play.google.com/store/apps/details?id=com.storm.russia"
            )

            // The fallback opens the web page through the game activity on its UI thread, not
            // through the passed activity, and any failure there is only recorded.
            val context = JNIActivity.getContext()
            val url = "https://play.google.com/store/apps/details?id=com.storm.russia"
            context.runOnUiThread {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                } catch (exception: Exception) {
                    crashlyticsRecordNewException("StoreUpdateHelper unable to open store page: $url, $exception")
                }
            }
        }
    }

    @JvmStatic
    fun isStoreFlavor(): Boolean {
        // Always false, so callers taking the store-flavor branch never do so here.
        return false
    }
}
