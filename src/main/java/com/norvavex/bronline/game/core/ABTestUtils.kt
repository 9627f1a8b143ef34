/*
 * Decides whether this device takes part in an A/B test, and copies default values between
 * feature-flag objects by reflection. A device gets a bucket of 0..99 from the hash of its
 * Firebase installation id. checkEnable compares that bucket with the test's percentage and keeps
 * a per-test marker file in step with the result, sending a native message the first time a device
 * enters a test. loadDefault walks an object's properties and passes each pair of values to a
 * loadDefault method on the destination value.
 */
package com.norvavex.bronline.game.core

import com.norvavex.bronline.game.core.extension.empty
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.Settings
import java.io.File
import java.io.IOException
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

class ABTestUtils {
    companion object {
        // Maps the low byte of the installation id hash to a value in 0..99
        val partOfPercentValue: Int
            get() {
                // Returns -1 when there is no context or id, or when the id has 7 characters or
                // fewer. Because -1 never exceeds a non-negative percentage, such devices count as
                // inside any test above 0.
                return JNIActivity.getContext()?.firebaseInstallationId?.let { firebaseInstallationId ->

                    if (firebaseInstallationId.length > 7) {
                        (firebaseInstallationId.hashCode().toUByte().toUInt().toFloat().div(256).times(100)).toInt()
                    } else {
                        -1
                    }
                } ?: -1
            }

        fun checkEnable(
            isEnabled: Boolean,
            name: String,
            abTestValue: Int,
            gamePath: String
            ): Boolean {
            // An explicitly enabled flag returns true without touching the marker file.
            if(isEnabled) return true

            // The path is gamePath with the "com.storm.russia/files" segment removed, followed by
            // the client package and a per-test file name.
            val markerFilename =
                gamePath.replace("com.storm.russia/files", String.empty()) +
                        Settings.CLIENT_PACKAGE +
                        "/ab_test_notification_marker_$name"

            val markerFile = File(markerFilename)

            // A percentage of 0 turns the test off for every device. Otherwise a device is in when
            // its bucket is at most abTestValue, so bucket 30 is in at 30 but out at 29.
            return if(abTestValue == 0 || partOfPercentValue > abTestValue) {
                try {
                    // Deleting the marker means the native message is sent again if the device
                    // later re-enters the test.
                    if(markerFile.exists()) {
                        markerFile.delete()
                    }
                    false
                } catch (e: IOException) {
                    crashlyticsRecordNewException("Filed to delete file ${markerFilename} throw: ${e}")
                    false
                }
            } else {
                // The marker limits the native message to once per device and test. If creating
                // the file fails, the error is only logged, so the message can repeat on the next
                // check.
                if(!markerFile.exists()) {
                    JNILib.sendUpdateSystemCodedMessage(
                        26,
                        0,
                        "Device used for AB test for $name. Firebase" +
                                "InstallationId : ${JNIActivity.getContext()?.firebaseInstallationId ?: "UNKNOWN"}"
                    )
                    try {
                        markerFile.createNewFile()
                    } catch (e: IOException) {
                        crashlyticsRecordNewException("Filed to create file ${markerFilename} throw: ${e}")
                    }
                }
                // The device counts as in the test even if the marker could not be created.
                true
            }
        }

        /**
         * Properties are listed from srcObj's runtime class and read through the same getters on
         * dstObj, so dstObj is expected to share that class. Pairs where either value is null are
         * skipped.
         */
        fun <T: Any> loadDefault(srcObj: T, dstObj: T) {
            for (srcProperty in srcObj::class.memberProperties) {
                // isAccessible lets private properties be read as well.
                srcProperty.isAccessible = true
                val srcValue = srcProperty.getter.call(srcObj)
                val dstValue = srcProperty.getter.call(dstObj)
                if (srcValue == null || dstValue == null) continue

                // The first member named loadDefault is called with the source value. A failing
                // call is logged and the loop moves on to the next property.
                val loadDefaultMethod = dstValue::class
                    .memberFunctions
                    .find { it.name == "loadDefault" }

                   loadDefaultMethod?.let {
                    try {
                        it.call(dstValue, srcValue)
                    } catch (e: Exception) {
                        crashlyticsLog("Failed to call \"loadDefault\" on ${srcProperty.name}: ${e.message}")
                    }
                }
            }
        }
    }
}
