/*
 * Constants for the client package name and the launcher APK's file name.
 */
package com.norvavex.bronline.launcher

object Settings {
    const val CLIENT_PACKAGE = "com.norvavex.bronline"
    const val LAUNCHER_NAME = "/launcher.apk"
}
