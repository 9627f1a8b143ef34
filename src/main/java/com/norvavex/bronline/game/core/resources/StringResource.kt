/*
 * Resolves string resources through the Application, formatting any args into the resource's
 * placeholders.
 */
package com.norvavex.bronline.game.core.resources

import android.app.Application
import androidx.annotation.StringRes
import javax.inject.Inject

class StringResource @Inject constructor(private val application: Application) {
    fun getString(@StringRes id: Int, vararg args: Any): String = application.getString(id, *args)
}
