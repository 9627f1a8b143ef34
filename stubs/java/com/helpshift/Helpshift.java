/*
 * Stands in for the Helpshift support SDK (com.helpshift.Helpshift), which no registry serves.
 * It shows nothing: it records what it is asked to install, log in and show, and exposes that
 * state read-only for tests and the start run.
 */
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Helpshift {
    private static final String TAG = "Helpshift";

    private static boolean installed;
    private static String platformId;
    private static String domain;
    private static Map<String, String> user;
    private static String language;
    private static String lastShown;
    private static Map<String, Object> lastConfig;

    private Helpshift() {
    }

    public static synchronized void install(Application app, String platformId, String domain,
                                            Map<String, Boolean> config) {
        Log.i(TAG, "install platformId=" + platformId + " domain=" + domain + " config=" + config);
        if (platformId == null || platformId.isEmpty() || domain == null || domain.isEmpty()) {
            throw new IllegalArgumentException("platformId and domain must not be empty");
        }
        Helpshift.platformId = platformId;
        Helpshift.domain = domain;
        installed = true;
    }

    public static synchronized boolean login(Map<String, String> user) {
        Log.i(TAG, "login " + user);
        String userId = user == null ? null : user.get("userId");
        if (userId == null || userId.isEmpty()) {
            return false;
        }
        Helpshift.user = Collections.unmodifiableMap(new HashMap<>(user));
        return true;
    }

    public static synchronized void setLanguage(String lang) {
        Log.i(TAG, "setLanguage " + lang);
        language = lang;
    }

    /**
     * Ignores the activity and opens no screen, unlike the real SDK, which shows the conversation;
     * it only records the call.
     */
    public static void showConversation(Activity activity, Map<String, Object> config) {
        show("conversation", config);
    }

    /**
     * Likewise shows no FAQ screen and only records the call.
     */
    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show("faqs", config);
    }

    private static synchronized void show(String screen, Map<String, Object> config) {
        Log.i(TAG, "show " + screen + " " + config);
        if (!installed) {
            throw new IllegalStateException("Helpshift.install() was not called");
        }
        lastShown = screen;
        lastConfig = config == null ? null : Collections.unmodifiableMap(new HashMap<>(config));
    }

    public static synchronized String lastShown() {
        return lastShown;
    }

    public static synchronized Map<String, Object> lastConfig() {
        return lastConfig;
    }

    public static synchronized Map<String, String> currentUser() {
        return user;
    }

    public static synchronized String language() {
        return language;
    }

    public static synchronized boolean isInstalled() {
        return installed;
    }

    public static synchronized void reset() {
        installed = false;
        platformId = null;
        domain = null;
        user = null;
        language = null;
        lastShown = null;
        lastConfig = null;
    }
}
