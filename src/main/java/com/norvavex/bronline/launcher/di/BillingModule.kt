/*
 * Tells Dagger how to build one shared BillingClientWrapper for the app. The single provider
 * receives the Application and five analytics objects from the graph. It passes them straight to
 * the wrapper's constructor. Because of @Singleton, every injection point within the component
 * that installs this module gets the same instance.
 */
package com.norvavex.bronline.launcher.di

import android.app.Application
import com.norvavex.bronline.analytics.AnalyticEngineAdjust
import com.norvavex.bronline.analytics.AnalyticEngineComposite
import com.norvavex.bronline.analytics.AnalyticEngineYandexAppMetrica
import com.norvavex.bronline.analytics.AnalyticsFirebaseIdsProvider
import com.norvavex.bronline.analytics.AnalyticsTtclidStorageProvider
import com.norvavex.bronline.game.core.utils.payment.BillingClientWrapper
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object BillingModule {

    @Provides
    @Singleton
    fun provideBillingClientWrapper(
        application: Application,
        appMetricaEngine: AnalyticEngineYandexAppMetrica,
        ttclidStorage: AnalyticsTtclidStorageProvider,
        firebaseInstallationIdProvider: AnalyticsFirebaseIdsProvider,
        adjustEngine: AnalyticEngineAdjust,
        analyticEngineComposite: AnalyticEngineComposite,
    ): BillingClientWrapper {
        // Arguments are passed by position, so a change to the parameter order of
        // BillingClientWrapper's constructor must be mirrored here.
        return BillingClientWrapper(
            application,
            appMetricaEngine,
            ttclidStorage,
            firebaseInstallationIdProvider,
            adjustEngine,
            analyticEngineComposite,
        )
    }
}
