/*
 * Helpshift settings: on or off, its domain, its platform id and whether it logs.
 */
package com.norvavex.bronline.launcher.di

data class HelpshiftConfig(
    val enabled: Boolean,
    val domain: String,
    val platformId: String,
    val enableLogging: Boolean,
)
