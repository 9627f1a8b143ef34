package com.norvavex.bronline.launcher.download

/**
 * One progress event of the engine's download. filesOrBytesInfo is "f" while files are checked
 * and "b" while bytes are downloaded.
 */
data class UpdateManagerUiEventsModel(
    val totalBytes: Long,
    val filesOrBytesInfo: String,
    val currentNumFile: Long,
    val countFiles: Long,
    val currentSpeed: Long
)

/**
 * The start of a download phase, with the bytes it will move.
 */
data class UpdateManagerResetProgressModel(
    val filesOrBytesInfo: String,
    val countBytes: Long
)
