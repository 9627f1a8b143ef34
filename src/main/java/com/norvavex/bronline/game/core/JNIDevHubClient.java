/*
 * Static bridge for the DevHub client: Java code calls sendLog to forward text through a
 * reflectively held method, and the native library calls the private getters for the device id and
 * server address. sendLog does nothing unless both reflective fields are set.
 */
package com.norvavex.bronline.game.core;

import android.content.Context;

import com.norvavex.bronline.game.core.preferences.Preferences;
import com.norvavex.bronline.game.core.utils.UtilsKt;
import com.norvavex.bronline.launcher.App;

import java.lang.reflect.Method;

public class JNIDevHubClient {
    private static Class<?> devHubLibClass = null;
    private static Method initMethod;
    static private Method devHubLibSendLog = null;

    // Статические методы
    public static boolean init() {
        return true;
    }

    public static boolean reinit(String serverAddress) {
        return true;
    }

    public static void sendLog(String str) {
        if (devHubLibClass == null || devHubLibSendLog == null) {
            return;
        }

        try {
            // Passing the class as receiver is ignored by Method.invoke for a static method; any
            // failure, including a wrapped exception from the target, is recorded by message only
            // and not rethrown.
            devHubLibSendLog.invoke(devHubLibClass, str);
        } catch (Exception ex) {
            UtilsKt.crashlyticsRecordNewException("JNIDevHubClient sendLog " + ex.getMessage());
        }
    }

    // Статические методы, вызываемые из lib
    @SuppressWarnings("unused")
    private static String GetDeviceId() {
        // With no App instance, an empty string is returned rather than null.
        Context context = App.getInstance() != null ? App.getInstance().getApplicationContext() : null;
        if (context == null) {
            return "";
        }
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    // Статические методы, вызываемые из lib
    @SuppressWarnings("unused")
    private static String GetServerAddress() {
        // The loopback default is used both when no context exists and when the
        // "DevHubServerAddress" preference is unset.
        Context context = App.getInstance() != null ? App.getInstance().getApplicationContext() : null;
        if (context == null) {
            return "127.0.0.1:50051";
        }
        return Preferences.getString(context, "DevHubServerAddress", "127.0.0.1:50051");
    }
}
