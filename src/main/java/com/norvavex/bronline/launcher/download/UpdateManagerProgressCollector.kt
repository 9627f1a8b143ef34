/*
 * Forwards each download progress event to the worker's notification and to LauncherHelper. In
 * file mode it uses the file counters; otherwise it uses bytes shown in megabytes. It reads and
 * writes the worker's internal fields directly, so the worker owns this state.
 */
package com.norvavex.bronline.launcher.download

import com.norvavex.bronline.R
import com.norvavex.bronline.launcher.LauncherHelper
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateManagerProgressCollector(
    private val worker: UpdateManagerWorker
) : FlowCollector<UpdateManagerUiEventsModel> {
    override suspend fun emit(value: UpdateManagerUiEventsModel) {
        // Save new progress
        if (value.totalBytes > 0) {
            // Only positive counts are stored, so an event carrying 0 bytes keeps the previous
            // total instead of dropping the shown progress back to zero.
            worker.lastTotalBytes = value.totalBytes
        }

        // Update text on progress bar in notification
        val newText =
            if (value.filesOrBytesInfo == "f")
                worker.stringResource.getString(R.string.common_progress_value, value.currentNumFile, value.countFiles)
            else
                worker.stringResource.getString(
                    R.string.common_loaded, worker.lastTotalBytes.toDouble() / 1024 / 1024,
                    worker.totalUpdateSizeBytes.toDouble() / 1024 / 1024
                )

        // The foreground notification is rebuilt only when the text changes, which skips repeated
        // posts for identical updates.
        if (newText != worker.textPush) {
            worker.textPush = newText
            // The copy carries the stored byte count, so the percent stays steady when this event
            // reported 0 bytes.
            val progressCopy = value.copy(totalBytes = worker.lastTotalBytes)

            val info = worker.createForegroundInfo(
                UpdateManagerWorker.getProgressPercent(progressCopy, worker.totalUpdateSize).toFloat(),
                worker.textPush, worker.titleForeground
            )
            worker.setForeground(info)
        }

        if (value.filesOrBytesInfo == "f") {
            LauncherHelper.sendDownloadProgress(
                value.currentNumFile, value.countFiles, 0.0, value.filesOrBytesInfo
            )
        } else {
            // Speed is converted to megabytes: 2097152 becomes 2.0. In file mode the speed sent is
            // 0.0.
            LauncherHelper.sendDownloadProgress(
                worker.lastTotalBytes, worker.totalUpdateSizeBytes, value.currentSpeed.toDouble() / 1024 / 1024, value.filesOrBytesInfo
            )
        }
    }
}
