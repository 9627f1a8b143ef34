/*
 * Supplies application-wide singletons for analytics: the AppMetrica key string, a composite built
 * from a map of engine providers keyed by AnalyticsProvider, and the rate-app analytics that
 * reports through that composite.
 */
package com.norvavex.bronline.analytics.di

import com.norvavex.bronline.analytics.AnalyticEngineComposite
import com.norvavex.bronline.analytics.AnalyticsProvider
import com.norvavex.bronline.analytics.IAnalyticEngine
import com.norvavex.bronline.game.gui.rateapp.analytics.RateAppAnalytics
import dagger.Module
import dagger.Provides
import javax.inject.Provider
import javax.inject.Singleton

@Module(
	includes = [
		AnalyticsBindModule::class
	]
)
object AnalyticsModule {

	@AppMetricaApiKey
	@Provides
	@Singleton
	fun provideAppMetricaKey(): String = "YOUR_APPMETRICA_API_KEY"

	@Provides
	@Singleton
	fun provideAnalyticEngineComposite(
		engines: Map<AnalyticsProvider, @JvmSuppressWildcards Provider<IAnalyticEngine>>
	): AnalyticEngineComposite {
		return AnalyticEngineComposite(
			engineContainer = engines
		)
	}

	@Provides
	@Singleton
	fun provideRateAppAnalytics(
		composite: AnalyticEngineComposite
	): RateAppAnalytics = RateAppAnalytics(composite)
}
