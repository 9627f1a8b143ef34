/*
 * Checks the analytics layer: JNIActivity passes a deeplink to Adjust, AnalyticEngineComposite
 * builds each engine on first use and forwards every call, AnalyticEngineAdjust caches the adid
 * from preferences, and event names resolve to Adjust tokens. The composite is tested with a
 * recording proxy engine, so only the forwarding is checked, not Adjust's own behaviour.
 */
package com.norvavex.bronline.analytics

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.adjust.sdk.Adjust
import com.norvavex.bronline.AppTest
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import java.lang.reflect.Proxy
import javax.inject.Provider
import kotlin.coroutines.Continuation

class AnalyticsTest : AppTest() {
    @Test
    fun launcherActivityHandsItsDeeplinkToAdjustThroughTheComposite() {
        // nanoTime makes the link unique, so a deeplink kept from an earlier test cannot satisfy
        // the check.
        val link = Uri.parse("bronline://promo?code=${System.nanoTime()}")
        Robolectric.buildActivity(JNIActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()

        var read: Uri? = null
        // The deeplink is returned through an asynchronous callback, hence the wait for it to be
        // set.
        Adjust.getLastDeeplink(app) { read = it }
        waitFor { read != null }
        assertEquals(link, read)
    }

    @Test
    fun compositeMakesItsEnginesOnFirstUseAndForwardsEveryCall() {
        val calls = mutableListOf<String>()
        var made = 0
        // Records each call as its name plus arguments. It drops the Continuation a suspend
        // function receives and replaces an Activity with "activity" so the list compares as plain
        // strings.
        val engine = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAnalyticEngine::class.java)) { _, method, args ->
            calls += method.name + args.orEmpty().filter { it !is Continuation<*> }.map { if (it is Activity) "activity" else it }
        } as IAnalyticEngine
        val composite = AnalyticEngineComposite(mapOf(AnalyticsProvider.ADJUST to Provider { made++; engine }))
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Nothing is built before the first call, so the provider runs lazily.
        assertEquals(0, made)

        composite.reportLogin(1, 2, "nick")
        runBlocking { composite.reportPurchase(1, 2, "9.99", "USD", "nick", "gold", 3) }
        composite.reportAppOpen(activity, null)
        composite.requestDeferredDeeplinkParameters()
        composite.pauseSession(activity)
        composite.resumeSession(activity)
        composite.reportEvent("ClientLaunch", "{}")
        composite.setDeviceLanguageAndGeo("en", "US")
        composite.setGpCurrency("EUR")
        composite.setUserId("u1")
        composite.setNickServer("nick@2")

        // The provider ran once for all eleven calls, so one engine instance serves every later
        // call.
        assertEquals(1, made)
        assertEquals(
            listOf(
                "reportLogin[1, 2, nick]", "reportPurchase[1, 2, 9.99, USD, nick, gold, 3]",
                "reportAppOpen[activity, null]", "requestDeferredDeeplinkParameters[]", "pauseSession[activity]",
                "resumeSession[activity]", "reportEvent[ClientLaunch, {}]", "setDeviceLanguageAndGeo[en, US]",
                "setGpCurrency[EUR]", "setUserId[u1]", "setNickServer[nick@2]"
            ),
            calls
        )
    }

    @Test
    fun adjustAdidIsReadFromMemoryThenPreferencesAndEmptyCountsAsAbsent() {
        val preferences = PreferencesRepository(app)
        val adjust = AnalyticEngineAdjust(app, preferences, emptySet())
        preferences.putString("adjust_adid", "")
        // An empty stored adid counts as absent and gives null.
        assertNull(adjust.cachedAdid())

        preferences.putString("adjust_adid", "adid-1")
        assertEquals("adid-1", adjust.cachedAdid())
        preferences.putString("adjust_adid", "")
        // Once "adid-1" has been read, it is served from memory, so a later empty preference does
        // not clear it.
        assertEquals("adid-1", adjust.cachedAdid())
    }

    @Test
    fun onlyKnownEventNamesHaveAdjustTokensAndThoseAreTheSiteReleaseOnes() {
        assertEquals("izob6n", AdjustEventTokenResolver.resolve(AdjustEventTokenResolver.EVENT_BR_INSTALL))
        assertEquals("72t5fa", AdjustEventTokenResolver.resolve("ClientLaunch"))
        assertEquals("erip17", AdjustEventTokenResolver.resolve("app_rating_stars"))
        // Lookup is exact: a different case, an empty name or a trailing space resolve to null.
        for (unknown in listOf("clientlaunch", "", "ClientLaunch ")) assertNull(AdjustEventTokenResolver.resolve(unknown))
    }
}
