/*
 * Drives the update screen from the download. collectUpdateFlows runs four collectors in one
 * scope: reset events set the byte total, progress events pass through toUiProgress into the bar
 * and labels, the background work's state clears the activity's active flag, and engine errors
 * cancel the download and offer a retry. The fragment holds the shared counters (totalUpdateSize,
 * lastSeenValue). The activity's MainActivityViewModel holds the flag that onNetworkAvailable
 * reads before restarting the check.
 */
package com.norvavex.bronline.launcher.fragments

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.isNotPublicBuildType
import com.norvavex.bronline.launcher.LauncherHelper
import com.norvavex.bronline.launcher.data.UpdateManagerUiProgress
import com.norvavex.bronline.launcher.download.UpdateManagerUiEventsModel
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import com.norvavex.bronline.launcher.update.FirebaseFirestoreErrorSender
import com.norvavex.bronline.launcher.update.SpeedFormatter
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

private val FragmentActivity.mainActivityViewModel: MainActivityViewModel
    get() = ViewModelProvider(this)[MainActivityViewModel::class.java]

/**
 * The network is back: unless a download is running, the update check starts again.
 */
fun onNetworkAvailable(fragment: UpdateManagerFragment) {
    fragment.isInternetAvailable = true
    if (!fragment.isAdded || fragment.view == null) return
    // A null flag counts as inactive, so the check restarts.
    if (fragment.requireActivity().mainActivityViewModel.updateManagerWorkIsActive.value != true) {
        fragment.moveToStartMenu()
    }
}

/**
 * Shows the download's progress on the screen, follows the work's end and handles the engine's
 * update errors, until the calling scope is cancelled.
 */
suspend fun collectUpdateFlows(fragment: UpdateManagerFragment) = coroutineScope {
    val viewModel = fragment.requireActivity().mainActivityViewModel
    val callbackData = fragment.updateManagerCallbackData

    // coroutineScope waits for all four children, and none of these collectors completes on its
    // own, so the call returns only when its scope is cancelled.
    launch {
        // Only byte-phase resets with a positive count set the total; file-check resets and empty
        // counts keep the previous total.
        callbackData.resetProgressEvents.collect { reset ->
            if (reset.filesOrBytesInfo != "f" && reset.countBytes > 0) fragment.totalUpdateSize = reset.countBytes
        }
    }
    launch {
        callbackData.uiEvents.collect { event ->
            val progress = toUiProgress(event, fragment.totalUpdateSize, fragment.lastSeenValue)
            if (progress.shouldSkip) return@collect
            // Stored before drawing, so the next event with the same count is skipped.
            fragment.lastSeenValue = progress.updateCurrent.toDouble()
            fragment.progressText = progress.updateText
            fragment.binding.progressBar.progress = progress.updateProgressPercent
            fragment.binding.loadingPercent.text = "${progress.updateProgressPercent}%"
            fragment.binding.loadingText.text = progress.updateText
        }
    }
    launch {
        WorkManager.getInstance(fragment.requireContext())
            .getWorkInfosForUniqueWorkFlow("UpdateManagerInBackground")
            .collect { infos ->
                val finished = infos.firstOrNull()?.state?.isFinished ?: true
                // An empty list, when nothing was enqueued under this name, also counts as
                // finished; this collector only ever clears the flag.
                if (finished) viewModel.mutableUpdateManagerWorkIsActive.value = false
            }
    }
    launch {
        fragment.updateManagerErrorCallbackData.errors.collect { error ->
            crashlyticsLog("Update error ${error.code}: ${error.message}")
            FirebaseFirestoreErrorSender.send(
                fragment.activity as? JNIActivity,
                fragment.context,
                error.code.toString(),
                error.message
            )
            // The download stops before the dialog appears. The dialog's action clears the error
            // count, starts a fresh check with no-op callbacks and closes the dialog.
            fragment.cancelDownload()
            LauncherHelper.showNetworkError(error.message) {
                viewModel.resetCountOfErrors()
                viewModel.checkUpdateForUpdateManager({ }, {})
                LauncherHelper.closeDialog()
            }
        }
    }
}

/**
 * The screen's view of one progress event; shouldSkip when its count has not moved since the
 * last one shown.
 */
internal fun toUiProgress(event: UpdateManagerUiEventsModel, totalUpdateSize: Long, lastSeenValue: Double): UpdateManagerUiProgress {
    val percent = UpdateManagerWorker.getProgressPercent(event, totalUpdateSize)
    // For example, a currentSpeed of 3145728 gives 3.0, shown as "3.00 MB/s"; isNotPublicBuildType
    // is false, so no limit is shown.
    val speed = event.currentSpeed / 1048576.0
    // In the file phase, currentNumFile 12 of countFiles 40 gives "12 / 40", with current 12 and
    // total 40; a later event still at 12, with lastSeenValue 12.0, is skipped.
    val text = if (event.filesOrBytesInfo == "f") "${event.currentNumFile} / ${event.countFiles}"
    else SpeedFormatter.format(speed, 0.0, isNotPublicBuildType())
    // In the byte phase, the event's totalBytes is the count and the total is the size from the
    // last reset event.
    val current = if (event.filesOrBytesInfo == "f") event.currentNumFile else event.totalBytes
    return UpdateManagerUiProgress(
        updatePhase = event.filesOrBytesInfo,
        updateCurrent = current,
        updateTotal = if (event.filesOrBytesInfo == "f") event.countFiles else totalUpdateSize,
        updateProgressPercent = percent,
        updateSpeed = speed,
        updateText = text,
        shouldSkip = current.toDouble() == lastSeenValue
    )
}
