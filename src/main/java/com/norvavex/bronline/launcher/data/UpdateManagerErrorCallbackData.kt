/*
 * Carries the engine's download errors, each a code and a message, as a hot flow to the update
 * screen.
 */
package com.norvavex.bronline.launcher.data

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import javax.inject.Inject
import javax.inject.Singleton

data class UpdateManagerErrorModel(val code: Int, val message: String)

/**
 * Errors that end the engine's download.
 */
@Singleton
class UpdateManagerErrorCallbackData @Inject constructor() {
    /**
     * Keeps up to 16 unread errors for a slow collector and drops the oldest beyond that, so
     * emitting never suspends.
     */
    val errors = MutableSharedFlow<UpdateManagerErrorModel>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
