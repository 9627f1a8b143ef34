/*
 * Runs a resource download as WorkManager work, holding it in the foreground with a progress
 * notification that has a cancel action. doWork reads its settings from inputData and runs the
 * engine download on a separate thread. It waits up to three hours for that thread, once through
 * the join limit and once through a coroutine timeout. While it waits, two child coroutines watch
 * UpdateManagerCallbackData. One feeds progress events to UpdateManagerProgressCollector. The
 * other applies reset events that switch titles and byte totals. When the download ends, it posts
 * a finished notification on success and reports success or failure.
 */
package com.norvavex.bronline.launcher.download

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNIJSONTransport
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.resources.StringResource
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.LauncherHelper
import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData
import java.nio.charset.Charset
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class UpdateManagerWorker(val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        const val KEY_TOTAL_UPDATE_SIZE_BYTES = "totalUpdateSizeBytes"

        /**
         * Example: in file mode, 3 of 12 files gives 25. In byte mode, 50 of 200 gives 25. Byte
         * mode with no known total gives 0.
         */
        fun getProgressPercent(uiEventData: UpdateManagerUiEventsModel, totalUpdateSize: Long): Int {
            val current =
                if (uiEventData.filesOrBytesInfo == "f") uiEventData.currentNumFile.toDouble()
                else uiEventData.totalBytes.toDouble()
            if (uiEventData.filesOrBytesInfo == "f") {
                // With countFiles 0 the double division gives Infinity, which toInt and the clamp
                // turn into 100, or NaN for 0 of 0, which becomes 0.
                return (current * 100 / uiEventData.countFiles).toInt().coerceAtMost(100)
            }
            if (totalUpdateSize > 0L) {
                return (current * 100 / totalUpdateSize).toInt().coerceAtMost(100)
            }
            return 0
        }
    }

    @Inject
    lateinit var stringResource: StringResource

    @Inject
    lateinit var updateManagerCallbackData: UpdateManagerCallbackData

    /**
     * Set only by byte-mode reset events, and used as the percent base. totalUpdateSizeBytes also
     * starts from inputData and feeds the megabyte text and LauncherHelper.
     */
    internal var totalUpdateSize: Long = 0
    internal var totalUpdateSizeBytes: Long = 0
    /**
     * Written by the progress collector on an IO thread and reset from the Main thread by the
     * reset-event handler, so writes must be visible across threads.
     */
    @Volatile
    internal var lastTotalBytes: Long = 0
    internal var textPush: String
    internal var titlePush: String
    internal var titleForeground: String

    init {
        // Injection must run first, because the string initializations below read stringResource.
        App.appComponent().inject(this)

        textPush = stringResource.getString(R.string.common_start_of_download)
        titleForeground = stringResource.getString(R.string.common_start_of_download)
        titlePush = stringResource.getString(R.string.common_start_of_download)
    }

    /**
     * Does nothing with any exception it receives.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a notification
     * rather than from an activity context.
     */
    private val intentForReturnAppInForeground = Intent(context, JNIActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        action = Intent.ACTION_MAIN
        addCategory(Intent.CATEGORY_LAUNCHER)
    }

    /**
     * FLAG_IMMUTABLE is mandatory on recent Android releases. FLAG_UPDATE_CURRENT reuses request
     * code 0 and refreshes the existing intent.
     */
    private val openFragmentPendingIntent: PendingIntent = PendingIntent.getActivity(
        context, 0, intentForReturnAppInForeground, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    /**
     * Called before every notification build. Creating a channel whose id already exists does not
     * add a second channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val channelId = applicationContext.getString(R.string.notification_update_manager_channel_id)
        val channelName = context.getString(R.string.notification_download_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(channelId, channelName, importance)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    @SuppressLint("InlinedApi")
    internal fun createForegroundInfo(progress: Float, text: String, title: String): ForegroundInfo {
        val channelId = applicationContext.getString(R.string.notification_update_manager_channel_id)
        // Values of 100 and above are clamped to 100, and fractions are truncated: 99.9 shows as
        // 99.
        val progressInt = progress.toInt().takeIf { it < 100 } ?: 100
        val cancel = applicationContext.getString(R.string.common_cancel)
        // The cancel action cancels this work's own id through WorkManager.
        val cancelIntent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)
        createNotificationChannel()

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.img_logo_br_small)
            .setProgress(100, progressInt, false)
            .setOngoing(true)
            .setSilent(true)
            .setContentIntent(openFragmentPendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setAutoCancel(false)
            .addAction(android.R.drawable.ic_delete, cancel, cancelIntent)
            .build()

        // From Android Q a foreground type must be declared, so the data-sync type is passed
        // there. The same notification id is reused, so each call replaces the visible
        // notification.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(89374, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(89374, notification)
        }
    }

    /**
     * Returns an unbuilt builder whose title is titlePush, which reset events may have switched.
     * Auto-cancel removes it when tapped.
     */
    private fun createDownloadFinishedNotification(): NotificationCompat.Builder {
        createNotificationChannel()

        val channelId = applicationContext.getString(R.string.notification_update_manager_channel_id)

        val downloadFinishedPushBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(titlePush)
            .setSmallIcon(R.drawable.img_logo_br_small)
            .setContentIntent(openFragmentPendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)

        return downloadFinishedPushBuilder
    }

    /**
     * Supplies a 0% notification with the current texts whenever WorkManager requests the
     * foreground info.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return createForegroundInfo(0.0f, textPush, titleForeground)
    }

    /**
     * Runs the engine's download in this thread with the work's settings and stores whether it
     * succeeded.
     */
    private fun downloadThread(
        success: Ref.BooleanRef,
        isEnabledRecovery: Boolean,
        downloadSpeedLimit: Int,
        isEnabledCheckResources: Boolean,
        downloadTimeout: Int,
        connectionTimeout: Int,
        isEnabledSendingOfCDNMetric: Boolean,
        forceCheckResources: Boolean,
        cont: CancellableContinuation<Result>
    ) {
        // A cancelled work starts no download.
        if (!cont.isActive) return
        // doWork reads this value only after joining the thread. It stays false if the work was
        // already cancelled or the download has not returned.
        success.element = JNILib.downloadResources(
            isEnabledRecovery,
            downloadSpeedLimit,
            isEnabledCheckResources,
            downloadTimeout,
            connectionTimeout,
            isEnabledSendingOfCDNMetric,
            forceCheckResources
        )
    }

    /**
     * Everything runs on the IO dispatcher, so the child collectors can run on other threads while
     * this coroutine blocks in thread.join.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO + coroutineExceptionHandler) {
        try {
            // 3 * 60 * 60 * 1000 = 10,800,000 ms. If it expires, the catch block below reports the
            // timeout.
            withTimeout(3 * 60 * 60 * 1000L) {
                suspendCancellableCoroutine<Result> { cont ->
                    cont.invokeOnCancellation { }

                    // The initial total comes from inputData and defaults to 0. A later byte-mode
                    // reset event may replace it.
                    totalUpdateSizeBytes = inputData.getLong(KEY_TOTAL_UPDATE_SIZE_BYTES, 0)

                    LauncherHelper.sendDownloadStarted(totalUpdateSizeBytes)
                    // The work is promoted to the foreground with a 0% notification before the
                    // download starts.
                    setForegroundAsync(createForegroundInfo(0f, textPush, titleForeground))

                    val progressJob = launch {
                        updateManagerCallbackData.uiEvents.collect(
                            UpdateManagerProgressCollector(this@UpdateManagerWorker)
                        )
                    }

                    // Reset events are applied on the Main thread. Each event picks the running
                    // and finished titles for its mode, file check or byte download.
                    val titleJob = launch {
                        updateManagerCallbackData.resetProgressEvents.collect { resetProgressEvents ->
                            withContext(Dispatchers.Main) {
                                titleForeground =
                                    if (resetProgressEvents.filesOrBytesInfo == "f") stringResource.getString(R.string.loading_check_percent)
                                    else stringResource.getString(R.string.loading_percent)

                                titlePush =
                                    if (resetProgressEvents.filesOrBytesInfo == "f") stringResource.getString(R.string.loading_check_percent_finished)
                                    else stringResource.getString(R.string.loading_finished)

                                // Example: a total of 0 from input, then a byte-mode reset with
                                // countBytes 300, sets both totals to 300 and restarts the byte
                                // count at 0. It also re-sends the start event with 300. An
                                // identical total is not re-announced.
                                if (resetProgressEvents.filesOrBytesInfo != "f" && resetProgressEvents.countBytes > 0) {
                                    totalUpdateSize = resetProgressEvents.countBytes
                                    lastTotalBytes = 0
                                    if (resetProgressEvents.countBytes != totalUpdateSizeBytes) {
                                        totalUpdateSizeBytes = resetProgressEvents.countBytes
                                        LauncherHelper.sendDownloadStarted(totalUpdateSizeBytes)
                                    }
                                }
                            }
                        }
                    }

                    val isEnabledRecovery = inputData.getBoolean("isEnabledRecovery", false)
                    // The default speed limit is 512 * 1024 = 524288.
                    val downloadSpeedLimit = inputData.getInt("downloadSpeedLimit", 512 * 1024)
                    val isEnabledCheckResources = inputData.getBoolean("isEnabledCheckResources", false)
                    val forceCheckResources = inputData.getBoolean("forceCheckResources", false)
                    // The defaults are 20 * 60 * 1000 = 1,200,000 for the download timeout and 15
                    // * 1000 = 15,000 for the connection timeout.
                    val downloadTimeout = inputData.getInt("downloadTimeout", 20 * 60 * 1000)
                    val connectionTimeout = inputData.getInt("connectionTimeout", 15 * 1000)
                    val isEnabledSendingOfCDNMetric = inputData.getBoolean("isEnabledSendingOfCDNMetric", false)
                    // This holder lets the download thread hand its result back to this coroutine.
                    val success = Ref.BooleanRef()

                    val thread = Thread(
                        Runnable {
                            downloadThread(
                                success,
                                isEnabledRecovery,
                                downloadSpeedLimit,
                                isEnabledCheckResources,
                                downloadTimeout,
                                connectionTimeout,
                                isEnabledSendingOfCDNMetric,
                                forceCheckResources,
                                cont
                            )
                        }
                    )
                    thread.start()
                    // The wait is capped at the same three hours as the coroutine timeout. If the
                    // cap is reached while the thread still runs, success is normally still false.
                    thread.join(3 * 60 * 60 * 1000L)

                    if (success.element) {
                        // The finished notification is posted only when the notification
                        // permission is granted.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                            PackageManager.PERMISSION_GRANTED
                        ) {
                            NotificationManagerCompat.from(context).notify(
                                89377,
                                createDownloadFinishedNotification().build()
                            )
                        }
                    }

                    // The collectors are stopped before resuming, so no late event replaces the
                    // foreground notification after the result is chosen.
                    progressJob.cancel()
                    titleJob.cancel()

                    if (success.element) {
                        cont.resume(Result.success())
                    } else {
                        cont.resume(Result.failure())
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // The timeout is reported to the engine as a JSON message with "c" set to 0 and the
            // localized timeout text under "em". It is sent as UTF-8 bytes with code 102, and the
            // work then ends as a failure.
            val result = JSONObject()
            result.put("c", 0)
            result.put("em", stringResource.getString(R.string.notification_update_manager_timeout))
            JNIJSONTransport.onJsonDataIncoming(
                102,
                result.toString().toByteArray(Charset.forName("UTF-8"))
            )
            Result.failure()
        }
    }

}
