package com.norvavex.bronline.analytics

import android.app.Activity
import android.net.Uri
import javax.inject.Provider

/**
 * Forwards every call to each engine of the container. Engines are created on first use.
 */
class AnalyticEngineComposite(
    private val engineContainer: Map<AnalyticsProvider, Provider<IAnalyticEngine>>
) : IAnalyticEngine {

    private val engines: List<IAnalyticEngine> by lazy { engineContainer.values.map { it.get() } }

    override fun reportLogin(playerId: Int, serverId: Int, nick: String) =
        engines.forEach { it.reportLogin(playerId, serverId, nick) }

    override suspend fun reportPurchase(
        playerId: Int,
        serverId: Int,
        amount: String,
        currency: String,
        nick: String,
        productId: String,
        bc: Int
    ) = engines.forEach { it.reportPurchase(playerId, serverId, amount, currency, nick, productId, bc) }

    override fun reportAppOpen(activity: Activity, url: Uri?) = engines.forEach { it.reportAppOpen(activity, url) }

    override fun requestDeferredDeeplinkParameters() = engines.forEach { it.requestDeferredDeeplinkParameters() }

    override fun pauseSession(activity: Activity) = engines.forEach { it.pauseSession(activity) }

    override fun resumeSession(activity: Activity) = engines.forEach { it.resumeSession(activity) }

    override fun reportEvent(name: String, json: String) = engines.forEach { it.reportEvent(name, json) }

    override fun setDeviceLanguageAndGeo(language: String, geo: String) =
        engines.forEach { it.setDeviceLanguageAndGeo(language, geo) }

    override fun setGpCurrency(currency: String) = engines.forEach { it.setGpCurrency(currency) }

    override fun setUserId(id: String) = engines.forEach { it.setUserId(id) }

    override fun setNickServer(nickServer: String) = engines.forEach { it.setNickServer(nickServer) }
}
