/*
 * Wraps the shared preferences file as a Dagger singleton built from the Application. Getters
 * return the given default when a key is missing. Each put finishes with apply, which writes to
 * disk asynchronously while later reads already see the value.
 */
package com.norvavex.bronline.game.core.preferences

import android.app.Application
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Injected access to the same preferences file that Preferences reads.
 */
@Singleton
class PreferencesRepository @Inject constructor(application: Application) {
    private val preferences = Preferences.of(application)

    fun getString(key: String, default: String = ""): String = preferences.getString(key, default) ?: default

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, default: Boolean = false): Boolean = preferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
}
