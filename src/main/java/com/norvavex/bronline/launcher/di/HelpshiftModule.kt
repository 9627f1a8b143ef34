/*
 * Supplies the single HelpshiftConfig that HelpshiftManager reads; it is enabled and has a
 * non-blank domain and platform id, so the SDK install is attempted at construction.
 */
package com.norvavex.bronline.launcher.di

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class HelpshiftModule {

    @Provides
    @Singleton
    fun provideHelpshiftConfig() = HelpshiftConfig(
        enabled = true,
        domain = "support.example",
        platformId = "YOUR_HELPSHIFT_PLATFORM_ID",
        enableLogging = false,
    )
}
