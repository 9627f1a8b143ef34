package com.norvavex.bronline.launcher.data

/**
 * UI-friendly representation of update manager progress.
 */
data class UpdateManagerUiProgress(
    val updatePhase: String,
    val updateCurrent: Long,
    val updateTotal: Long,
    val updateProgressPercent: Int,
    val updateSpeed: Double,
    val updateText: String,
    val shouldSkip: Boolean,
)
