/*
 * Storage checks before a download: whether the app's external files directory exists on mounted
 * storage, and how many bytes are free on the data partition.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.os.Environment
import android.os.StatFs

object ExternalStorageChecker {
    fun isExternalStorageAvailable(activity: Activity): Boolean =
        activity.getExternalFilesDir(null) != null &&
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /** Bytes free for the app on internal storage. */
    fun getAvailableInternalStorage(): Long = StatFs(Environment.getDataDirectory().path).availableBytes
}
