/*
 * Reads the app's private preferences file through a context. A null context, or a null stored
 * string, yields the caller's default, so code without a context still gets a value.
 */
package com.norvavex.bronline.game.core.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Static access to the app's preferences for code that has only a context.
 */
object Preferences {
    const val FILE_NAME = "bronline_preferences"

    /**
     * PreferencesRepository uses this too, so both read and write one and the same file.
     */
    internal fun of(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context?, key: String, default: String = ""): String =
        context?.let { of(it).getString(key, default) } ?: default

    @JvmStatic
    fun getInteger(context: Context?, key: String, default: Int = 0): Int =
        context?.let { of(it).getInt(key, default) } ?: default
}
