package com.norvavex.bronline.launcher.update

import android.content.Context
import android.os.Build
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.game.core.utils.getIPAddress
import com.google.firebase.Firebase
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.firestore
import java.util.Locale

/**
 * Holds one static entry point that writes update error reports to Firestore.
 */
class FirebaseFirestoreErrorSender {

    companion object {
        /**
         * Sends an error report with device, network and game details to Firestore.
         *
         * @param activity The game activity, used for the nickname and installation ID.
         * @param context The context used to check the external storage root.
         * @param code The error code.
         * @param msg The error message.
         */
        @JvmStatic
        fun send(activity: JNIActivity?, context: Context?, code: String, msg: String) {

            // The parent of the app's external files dir is the external storage root. If the
            // context is null or storage is unavailable, the report is dropped and only a
            // Crashlytics log remains.
            val externalDir = context?.getExternalFilesDir(null)?.parentFile
            if (externalDir == null) {
                crashlyticsLog("External storage root unavailable")
                return
            }

            // Device
            val arch = Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"

            // Capitalizes only the first character, with Locale.ROOT so device language has no
            // effect; e.g. "samsung" and "SM-A505F" give "Samsung SM-A505F".
            val device = Build.MANUFACTURER.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
            } + " " +
                    Build.MODEL

            val networkStatus = NetworkConnectionChecker.getNetworkType(context)

            // Памяти
            val mbAvailable = ExternalStorageChecker.getAvailableInternalStorage() / (1024*1024)

            // Game
            val nickName = Preferences.getString(activity, "players_nick")
            // Both patch versions are read from the native layer when the report is built, so they
            // reflect the state at the time of the error.
            val currentVer = JNILib.getCurrentPatchVersion()
            val targetVer = JNILib.getTargetPatchVersion()

            // Create a Map to store the information
            val info = mapOf(
                "arch" to arch,                 // Device architecture
                "currentVer" to currentVer,     // Current game version
                "targetVer" to targetVer,       // Target game version
                "freeSpace" to mbAvailable,     // MB available
                "networkType" to networkStatus, // Network type
                "nickName" to nickName,                      // Nickname of the current user
                "installationID" to activity?.firebaseInstallationId,     // Installation ID
                "device" to device,
                "timestamp" to FieldValue.serverTimestamp(),       // Server timestamp
                "version" to "16.92.9802{1488}",               // Build version
                "gitCommit" to "0d6bfa60",          // Git commit
                "error" to code,
                "message" to msg,
                "flavor" to "site",
                "buildType" to "release",
                "ipAddress" to getIPAddress()
            )

            // Get a reference to the Firestore database
            val db = Firebase.firestore

            // Add a new document to the "ContentUpdateSystemV2" collection
            db.collection("ContentUpdateSystemV2").add(info)
                .addOnSuccessListener {
                    // Log a success message
                    crashlyticsLog("Document uploaded successfully")
                }
                .addOnFailureListener { e ->
                    crashlyticsRecordNewException("Failed to upload document: ${e.message}")
                }

        }

    }

}
