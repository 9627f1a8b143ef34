package com.norvavex.bronline.analytics

import com.norvavex.bronline.analytics.di.AppMetricaApiKey
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The AppMetrica engine, configured with its API key. It is not in the composite's map.
 */
@Singleton
class AnalyticEngineYandexAppMetrica @Inject constructor(
    @AppMetricaApiKey val apiKey: String
)
