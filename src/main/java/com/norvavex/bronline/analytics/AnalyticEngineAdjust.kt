/*
 * Sends analytics to the Adjust SDK. Constructing the singleton starts the SDK, notifies every
 * injected AdjustPlugin, then asks asynchronously for the device's Adjust id. When a non-empty id
 * arrives, it is kept in memory, saved under "adjust_adid" and followed by the install event.
 * Named events go through AdjustEventTokenResolver and are dropped when no token exists. Deeplinks
 * and session pause/resume go to the SDK, while the login, purchase, user id, nick and deferred
 * deeplink calls do nothing here.
 */
package com.norvavex.bronline.analytics

import android.app.Activity
import android.app.Application
import android.net.Uri

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import com.norvavex.bronline.game.core.utils.crashlyticsLog

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AnalyticEngineAdjust @Inject constructor(
    private val app: Application,
    private val preferencesRepository: PreferencesRepository,
    private val adjustPlugins: Set<@JvmSuppressWildcards AdjustPlugin>
): IAnalyticEngine {

    /**
     * Set by the getAdid callback and by cachedAdid(); null or empty means the id is not yet
     * known.
     */
    private var cachedAdid: String? = null

    private val isAdjustEnabled: Boolean = true

    init {
        val environment: String = AdjustConfig.ENVIRONMENT_PRODUCTION

        val config = AdjustConfig(app, "YOUR_ADJUST_APP_TOKEN", environment).apply {
            setLogLevel(LogLevel.VERBOSE)
        }
        // Plugins' onAdjustSdkInitialized runs only after initSdk, and the id is requested last.
        Adjust.initSdk(config)
        adjustPlugins.forEach { plugin ->
            plugin.onAdjustSdkInitialized()
        }

        // The callback arrives later. A null or empty id is ignored, so nothing is stored and no
        // install event is sent. The install event is tracked on every construction that receives
        // an id, not only on the first launch.
        Adjust.getAdid { returnedAdid ->
            if(!returnedAdid.isNullOrEmpty()) {
                cachedAdid = returnedAdid
                preferencesRepository.putString("adjust_adid", returnedAdid)
                reportInstallEvent()
            }
        }
    }

    override fun reportLogin(playerId: Int, serverId: Int, nick: String) {}

    override suspend fun reportPurchase(
        playerId: Int,
        serverId: Int,
        amount : String,
        currency : String,
        nick : String,
        productId: String,
        bc: Int
    ) {}

    override fun reportAppOpen(activity: Activity, url: Uri?) {
        this.processDeeplink(
            deeplink = url,
            referrer = activity.referrer
        )
    }

    override fun requestDeferredDeeplinkParameters() {}

    override fun pauseSession(activity: Activity) {
        Adjust.onPause()
    }

    override fun resumeSession(activity: Activity) {
        Adjust.onResume()
    }

    /**
     * Example: reportEvent("ClientLaunch", json) tracks the site release launch token with one
     * callback parameter ClientLaunch = json. An unmapped name returns before any SDK call.
     */
    override fun reportEvent(name: String, json: String) {
        val token = AdjustEventTokenResolver.resolve(name) ?: return
        val event = AdjustEvent(token).apply {
            addCallbackParameter(name, json)
        }
        Adjust.trackEvent(event)
    }

    /**
     * The SDK attaches global callback parameters to every later event, including the ones from
     * reportEvent.
     */
    override fun setDeviceLanguageAndGeo(language: String, geo: String) {
        Adjust.addGlobalCallbackParameter("device_language", language)
        Adjust.addGlobalCallbackParameter("device_geo", geo)
    }

    override fun setGpCurrency(currency: String) {
        Adjust.addGlobalCallbackParameter("gp_currency", currency)
    }

    private fun processDeeplink(
        deeplink: Uri?,
        referrer: Uri? = null
    ) {
        // A null deeplink sends nothing. The referrer is only logged: the AdjustDeeplink of the
        // served SDK (5.0.1) has no referrer to set.
        if(isAdjustEnabled) {
            if(deeplink != null) {
                crashlyticsLog("Adjust processDeeplink: deeplink=$deeplink referrer=$referrer")
                val adjustDeeplink = AdjustDeeplink(deeplink)

                Adjust.processDeeplink(
                    adjustDeeplink,
                    app
                )
            }
        }
    }

    override fun setUserId(id: String) {}

    override fun setNickServer(nickServer: String) {}

    /**
     * Returns the in-memory id if it is non-empty, otherwise the stored one, with an empty stored
     * value read as null. The result, even null, is written back, so a missing id is looked up in
     * preferences again on the next call.
     */
    fun cachedAdid(): String? {
        return cachedAdid.takeIf { !it.isNullOrEmpty() }
            ?: preferencesRepository.getString("adjust_adid")
                .takeIf { it.isNotEmpty() }
                .also { cachedAdid = it }
    }

    private fun reportInstallEvent() {
        val token = AdjustEventTokenResolver.resolve(AdjustEventTokenResolver.EVENT_BR_INSTALL) ?: return
        AdjustEvent(token).apply {
            addCallbackParameter("store_type", "site")
        }.also { installEvent ->
            Adjust.trackEvent(installEvent)
        }
    }
}
