/*
 * Hot flows that carry the engine's download progress to the update worker and the update screen.
 * There is one singleton, shared by everything the graph injects.
 */
package com.norvavex.bronline.launcher.data

import com.norvavex.bronline.launcher.download.UpdateManagerResetProgressModel
import com.norvavex.bronline.launcher.download.UpdateManagerUiEventsModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The engine's download progress, as hot flows that the worker and the update screen collect.
 */
@Singleton
class UpdateManagerCallbackData @Inject constructor() {
    /**
     * With no replay, events emitted while nobody collects are lost. The extra buffer with
     * DROP_OLDEST means emitting never suspends; a slow collector loses the oldest events instead.
     */
    val uiEvents = MutableSharedFlow<UpdateManagerUiEventsModel>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val resetProgressEvents = MutableSharedFlow<UpdateManagerResetProgressModel>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
