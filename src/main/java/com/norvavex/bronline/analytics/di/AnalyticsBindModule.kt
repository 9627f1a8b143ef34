package com.norvavex.bronline.analytics.di

import com.norvavex.bronline.analytics.AdjustPlugin
import com.norvavex.bronline.analytics.AnalyticEngineAdjust
import com.norvavex.bronline.analytics.AnalyticsProvider
import com.norvavex.bronline.analytics.IAnalyticEngine
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.multibindings.IntoMap
import dagger.multibindings.Multibinds

@MapKey
annotation class AnalyticsProviderKey(val value: AnalyticsProvider)

@Module
abstract class AnalyticsBindModule {

    @Binds
    @IntoMap
    @AnalyticsProviderKey(AnalyticsProvider.ADJUST)
    abstract fun bindAdjust(engine: AnalyticEngineAdjust): IAnalyticEngine

    /** No plugins are registered; the set may be empty. */
    @Multibinds
    abstract fun adjustPlugins(): Set<AdjustPlugin>
}
