/*
 * Reads free space for a path in megabytes and decides whether an update of a given size fits.
 * When it does not, isEnoughFreeSpace shows the insufficient-space error, whose action quits the
 * game.
 */
package com.norvavex.bronline.launcher.update

import android.content.Context
import android.os.StatFs
import com.norvavex.bronline.game.core.JNIJSONTransport
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.LauncherHelper

class MemorySpaceChecker {
    companion object {
        /**
         * Returns amount of free memory in MB for specified directory
         */
        @JvmStatic
        fun getFreeSpace(pathToRes: String?): Long {
            try {
                val fs = StatFs(pathToRes)
                // The division truncates, so 262144 available blocks of 4096 bytes give 1024 MB;
                // any failure, such as a null path, is logged and yields -1.
                val freeMemory: Long = fs.availableBlocksLong * fs.blockSizeLong / (1024 * 1024)
                crashlyticsLog("InitializationFragment freeMemory $freeMemory")
                return freeMemory
            } catch (e: Exception) {
                crashlyticsRecordNewException("free memory exception $e")
            }

            return -1
        }

        @JvmStatic
        fun isEnoughFreeSpace(context: Context, sizeOfUpdateInMb: Double, freeSpace: Long?): Boolean {
            // A null freeSpace skips the check; 1200 MB needed against 1000 free reports (1200 +
            // 550 - 1000) × 1048576 = 786432000 bytes missing.
            if (freeSpace != null && sizeOfUpdateInMb > freeSpace) {
                // Missing space in bytes, with an extra 550 MB margin
                LauncherHelper.showInsufficientSpaceError(((sizeOfUpdateInMb + 550 - freeSpace) * 1024 * 1024).toLong()) {
                    JNIJSONTransport.quitGame()
                }
                return false
            }
            return true
        }

    }
}
