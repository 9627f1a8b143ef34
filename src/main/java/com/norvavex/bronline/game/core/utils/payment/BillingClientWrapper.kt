package com.norvavex.bronline.game.core.utils.payment

import android.app.Application
import com.norvavex.bronline.analytics.AnalyticEngineAdjust
import com.norvavex.bronline.analytics.AnalyticEngineComposite
import com.norvavex.bronline.analytics.AnalyticEngineYandexAppMetrica
import com.norvavex.bronline.analytics.AnalyticsFirebaseIdsProvider
import com.norvavex.bronline.analytics.AnalyticsTtclidStorageProvider

/**
 * Billing with the analytics it reports purchases to.
 */
class BillingClientWrapper(
    private val application: Application,
    private val appMetricaEngine: AnalyticEngineYandexAppMetrica,
    private val ttclidStorage: AnalyticsTtclidStorageProvider,
    private val firebaseInstallationIdProvider: AnalyticsFirebaseIdsProvider,
    private val adjustEngine: AnalyticEngineAdjust,
    private val analyticEngineComposite: AnalyticEngineComposite,
)
