/*
 * Logging helpers that send each message to Logcat and, when Crashlytics is available, to
 * Crashlytics as well, plus two small device lookups: the stored server id and the device's IPv4
 * address.
 */
package com.norvavex.bronline.game.core.utils

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norvavex.bronline.game.core.preferences.Preferences
import java.net.Inet4Address
import java.net.NetworkInterface

private const val DEFAULT_TAG = "BR_CLIENT"

/** Null while Firebase is not initialised, so logging never fails. */
private fun crashlytics(): FirebaseCrashlytics? = runCatching { FirebaseCrashlytics.getInstance() }.getOrNull()

/**
 * Logs at debug level, then adds a Crashlytics breadcrumb with the tag in front, e.g. "BR_CLIENT:
 * started".
 */
fun crashlyticsLog(msg: String, tag: String = DEFAULT_TAG) {
    Log.d(tag, msg)
    crashlytics()?.log("$tag: $msg")
}

fun crashlyticsRecordNewException(msg: String) {
    Log.e(DEFAULT_TAG, msg)
    // The exception is created here, so its stack trace points at this helper, not at where the
    // failure happened.
    crashlytics()?.recordException(Exception(msg))
}

/** The server the player last played on, as the engine stores it; -1 when unknown. */
fun getServerId(context: Context): Int = Preferences.getInteger(context, "playerServerId", -1)

/**
 * Always false, so callers always take their public-build paths.
 */
fun isNotPublicBuildType(): Boolean = false

/** The first IPv4 address of an active non-loopback interface, or an empty string. */
fun getIPAddress(): String = runCatching {
    // Interfaces are scanned in enumeration order; any exception while listing them yields the
    // empty string.
    NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address }?.hostAddress
}.getOrNull() ?: ""
