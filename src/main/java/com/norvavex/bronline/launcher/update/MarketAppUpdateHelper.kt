/*
 * Wraps the Play in-app update API to find and launch an immediate update of the running app.
 * checkForUpdate and resumeUpdateIfNeeded query the update manager, keep the result in
 * pendingUpdateInfo only if shouldStartUpdate accepts it, and report through Callbacks.
 * startUpdate launches the flow through the caller's result launcher, by default with
 * pendingUpdateInfo, and release clears that stored result. Errors from any of the three calls go
 * to the Callbacks most recently passed to checkForUpdate, which are no-ops until that is called.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class MarketAppUpdateHelper(
    private val activity: Activity,
    private val updateResultLauncher: ActivityResultLauncher<IntentSenderRequest>
) {

    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(
        activity.applicationContext
    )

    /**
     * Holds the last query result only when it passed shouldStartUpdate, otherwise null; it is the
     * default argument of startUpdate.
     */
    private var pendingUpdateInfo: AppUpdateInfo? = null
    private var callbacks: Callbacks = Callbacks()

    data class Callbacks(
        val onUpdateAvailable: (AppUpdateInfo) -> Unit = {},
        val onNoUpdate: () -> Unit = {},
        val onError: (Throwable) -> Unit = {}
    )

    fun checkForUpdate(
        autoStart: Boolean = true,
        callbacks: Callbacks = Callbacks()
    ) {
        this.callbacks = callbacks
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                pendingUpdateInfo = appUpdateInfo.takeIf { shouldStartUpdate(it) }
                if (pendingUpdateInfo != null) {
                    callbacks.onUpdateAvailable(appUpdateInfo)
                    if (autoStart) {
                        startUpdate(appUpdateInfo)
                    }
                } else {
                    callbacks.onNoUpdate()
                }
            }
            .addOnFailureListener { throwable ->
                callbacks.onError(throwable)
            }
    }

    fun startUpdate(updateInfo: AppUpdateInfo? = pendingUpdateInfo) {
        // With no argument after release or a rejected query, the default is null and nothing is
        // launched.
        if (updateInfo == null || !updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            return
        }

        val options = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
        // Exceptions thrown while starting the flow are passed to callbacks.onError instead of
        // propagating to the caller.
        runCatching {
            appUpdateManager.startUpdateFlowForResult(
                updateInfo,
                updateResultLauncher,
                options
            )
        }.onFailure { throwable ->
            callbacks.onError(throwable)
        }
    }

    fun resumeUpdateIfNeeded() {
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                pendingUpdateInfo = appUpdateInfo.takeIf { shouldStartUpdate(it) }
                // Only an immediate flow that this app already started and left unfinished is
                // restarted; it skips shouldStartUpdate, since availability here is not
                // UPDATE_AVAILABLE.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    startUpdate(appUpdateInfo)
                } else {
                    callbacks.onNoUpdate()
                }
            }
            .addOnFailureListener { throwable ->
                callbacks.onError(throwable)
            }
    }

    fun release() {
        // Afterwards startUpdate() with no argument returns without launching until a new query
        // stores a result.
        pendingUpdateInfo = null
    }

    private fun shouldStartUpdate(updateInfo: AppUpdateInfo): Boolean {
        if (updateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
            return false
        }

        if (!updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            return false
        }

        return isNewerVersionAvailable(updateInfo.availableVersionCode())
    }

    private fun isNewerVersionAvailable(availableVersionCode: Int?): Boolean {
        // A missing available code counts as newer; otherwise, for example, 120 against an
        // installed 118 gives true and 118 against 118 gives false.
        if (availableVersionCode == null) {
            return true
        }
        return availableVersionCode > currentVersionCode()
    }

    private fun currentVersionCode(): Long {
        // Android 13 and later needs the PackageInfoFlags overload, and Android 9 and later
        // provides longVersionCode; any failure falls back to the fixed value 1488.
        return runCatching {
            val packageManager = activity.packageManager
            val packageInfo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(
                        activity.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    packageManager.getPackageInfo(activity.packageName, 0)
                }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        }.getOrElse { 1488L }
    }
}
