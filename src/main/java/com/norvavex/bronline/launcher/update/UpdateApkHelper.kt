/*
 * Replaces the launcher with an APK kept under the app's external files directory, and checks that
 * APK and a natively reported minimum version against the installed client. tryUpdateApk asks
 * LauncherHelper whether an update is available, then installApk either opens the unknown-sources
 * settings screen first or goes straight to the system installer. Both screens report back through
 * launchers registered in init, which pass the outcome to the two constructor callbacks. The
 * companion's isLauncherVersionActual is separate and needs only a Context.
 */
package com.norvavex.bronline.launcher.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.JNIJSONTransport
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.launcher.LauncherHelper
import com.norvavex.bronline.launcher.Settings
import java.io.File
import kotlin.system.exitProcess

/**
 * callbackCancel runs when either screen returns RESULT_CANCELED; callbackInstallApp runs only
 * when the installer returns RESULT_OK.
 */
class UpdateApkHelper(
    fragment: Fragment,
    activity: Activity,
    callbackCancel: () -> Unit,
    callbackInstallApp: () -> Unit
) {
    private lateinit var unknownAppPermissionResult: ActivityResultLauncher<Intent>
    private lateinit var installAppResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Both launchers are registered while the helper is built because the Activity Result API
     * allows registration only before the fragment reaches STARTED, so building this helper later
     * throws IllegalStateException. Result codes other than OK and CANCELED are ignored.
     */
    init {
        unknownAppPermissionResult = fragment.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                // A granted permission goes straight on to the installer, outside installApk's try
                // block.
                Activity.RESULT_OK -> createIntentAndLaunchUpdate(activity)
                Activity.RESULT_CANCELED -> callbackCancel()
            }
        }

        installAppResultLauncher = fragment.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> callbackInstallApp()
                Activity.RESULT_CANCELED -> callbackCancel()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun askPermissionToInstallFromUnknownSource(context: Context){
        val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        // The package: URI opens the setting for this app alone rather than the full app list.
        intent.data =  Uri.parse(String.format("package:%s", context.packageName))
        unknownAppPermissionResult.launch(intent)
    }

    private fun createIntentAndLaunchUpdate(context: Context) {
        // LAUNCHER_NAME is appended directly to the directory path, so it must begin with its own
        // separator; isLauncherVersionActual builds the same path.
        val file = File(context.getExternalFilesDir(null)?.absolutePath + Settings.LAUNCHER_NAME)
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        val fileUri = FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            file
        )

        // The marker is removed before the installer opens, so it stays removed even if the user
        // cancels.
        JNILib.removeLastCheckDateMarker()

        val intent = Intent(Intent.ACTION_VIEW).apply {
            putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
            setDataAndType(fileUri, "application/vnd.android.package-archive")
            // The read grant lets the installer open a content URI owned by this app.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        installAppResultLauncher.launch(intent)
    }

    private fun installApk(context: Context) {
        try {
            // When installs from this app aren't allowed yet, installation waits until the
            // settings screen returns RESULT_OK.
            if (!context.packageManager.canRequestPackageInstalls()) {
                askPermissionToInstallFromUnknownSource(context)
            } else {
                createIntentAndLaunchUpdate(context)
            }

            crashlyticsLog("launcher.apk file has been successfully installed")

        } catch (e: Exception) {
            // Any exception shows a reinstall toast, and neither callback is called.
            e.printStackTrace()
            Toast.makeText(
                context,
                context.getString(R.string.launcher_error_reinstall_app),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun tryUpdateApk(activity: Activity) {
        crashlyticsLog("Start update launcher.apk")

        // If no update is available, every activity in the task is finished and the process exits
        // with status 0.
        LauncherHelper.showLauncherUpdateAvailable { isUpdateAvailable ->
            if (isUpdateAvailable) {
                installApk(activity)
            } else {
                activity.finishAffinity()
                exitProcess(0)
            }
        }
    }

    companion object {
        /**
         * getPackageInfo throws NameNotFoundException when CLIENT_PACKAGE isn't installed, and
         * isLauncherVersionActual doesn't catch it.
         */
        private fun getPackageInfo(pm: PackageManager): PackageInfo {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(Settings.CLIENT_PACKAGE, PackageManager.PackageInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(Settings.CLIENT_PACKAGE, 0)
            }
        }

        /**
         * Returns null when the archive is missing or can't be parsed.
         */
        private fun getInfoAboutApp(pm: PackageManager, fullPath: String): PackageInfo? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageArchiveInfo(fullPath, PackageManager.PackageInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageArchiveInfo(fullPath, 0)
            }
        }


        @JvmStatic
        fun isLauncherVersionActual(context: Context): Boolean {
            val pm = context.packageManager
            val currentPackage = getPackageInfo(pm)

            val fullPath = context.getExternalFilesDir(null)?.absolutePath + Settings.LAUNCHER_NAME
            val packageInfo = getInfoAboutApp(pm, fullPath)

            // && binds tighter than ||. With installed 100 and archive 105 the result is false.
            // With no archive and compatible 90 it is true. With compatible 120 it is false
            // whatever the archive holds.
            if (packageInfo != null && currentPackage.versionCode < packageInfo.versionCode ||
                currentPackage.versionCode < JNIJSONTransport.getCompatibleClientVersion()) {
                crashlyticsLog(
                    "Version of $fullPath higher than current client, " +
                            "current version = ${currentPackage.versionCode}, " +
                            "new version = ${packageInfo?.versionCode}"
                )
                return false
            }

            return true
        }
    }
}
