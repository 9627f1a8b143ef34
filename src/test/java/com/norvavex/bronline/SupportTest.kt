/*
 * Checks the support integration against the logging Helpshift: installation at app start, login
 * with the player saved in preferences, the conversation and FAQ screens, the language, and the
 * metadata attached to each show. Players are written straight to the preferences file the app
 * reads. Helpshift state is reset after each test because the support manager and SDK outlive a
 * single test.
 */
package com.norvavex.bronline

import com.helpshift.Helpshift
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.launcher.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class SupportTest : AppTest() {
    /**
     * Read through the app component on each access, so it is the instance App created at start.
     */
    private val support get() = App.appComponent().helpshiftManager()

    /**
     * commit() is synchronous, so the support code sees the player before the show call. Server id
     * 7 comes back as server_id in the metadata.
     */
    private fun player(id: Int, nick: String, language: String = "") =
        app.getSharedPreferences(Preferences.FILE_NAME, 0).edit()
            .putInt("USER_ACCOUNT_ID", id).putString("players_nick", nick)
            .putString("uiLanguage", language).putInt("playerServerId", 7).commit()

    /** Shows through [show] and waits until the stand-in has recorded it. */
    private fun shown(show: () -> Unit): Map<*, *> {
        val before = Helpshift.lastConfig()
        show()
        // The comparison is by identity, because each show records a new config object.
        waitFor { Helpshift.lastConfig() !== before }
        return Helpshift.lastConfig()["customMetadata"] as Map<*, *>
    }

    @After
    fun forgetSupport() = Helpshift.reset()

    @Test
    fun appInstallsSupportAtStart() {
        // The whole file is read, because log only holds lines written after the test began and
        // nativeInit ran before that.
        val engineLog = File(System.getenv("ENGINE_LOG")).readLines()
        assertTrue(Helpshift.isInstalled())
        assertTrue(support.isInitialized())
        // Made by App before the test began, not now; its native side was initialised in this run.
        assertEquals(emptyList<String>(), log.calls("HelpshiftManager.nativeInit"))
        // Only lines after the last JNI_OnLoad are searched, so a nativeInit from an earlier
        // process cannot pass the check.
        assertTrue("HelpshiftManager.nativeInit" in engineLog.drop(engineLog.lastIndexOf("JNI_OnLoad")))
    }

    @Test
    fun supportLogsThePlayerInAndShowsTheConversationWithMetadata() {
        val activity = launch()
        player(42, "Nick", "de")
        val metadata = shown { support.showSupport("pause_menu") }

        assertEquals("conversation", Helpshift.lastShown())
        assertEquals(mapOf("userId" to "42", "userName" to "Nick"), Helpshift.currentUser())
        assertEquals("de", Helpshift.language())
        // The installation id arrives asynchronously; the metadata is compared only once it is
        // set.
        waitFor { activity.firebaseInstallationId != null }
        assertEquals(
            mapOf("app_flavor" to "site", "player_name" to "Nick", "server_id" to 7,
                "support_entry_point" to "pause_menu", "firebase_id" to activity.firebaseInstallationId),
            metadata
        )
    }

    @Test
    fun faqsLogInOnlyWhenThePlayerChangesAndKeepTheLanguageWhenNoneIsSet() {
        val activity = launch()
        player(42, "Nick")
        assertEquals("faqs_button", shown { support.showFAQs(activity, "faqs_button") }["support_entry_point"])
        assertEquals("faqs", Helpshift.lastShown())
        // An empty uiLanguage leaves the Helpshift language unset rather than setting it to "".
        assertNull(Helpshift.language())

        Helpshift.login(mapOf("userId" to "someone else"))
        // The saved player is still 42/Nick, so no login happens even though Helpshift now holds
        // another user.
        shown { support.showFAQs(activity, "faqs_button") }
        assertEquals(mapOf("userId" to "someone else"), Helpshift.currentUser())

        // A changed nick counts as a changed player, so the next show logs in again with the new
        // name.
        player(42, "Renamed")
        shown { support.showFAQs(activity, "faqs_button") }
        assertEquals(mapOf("userId" to "42", "userName" to "Renamed"), Helpshift.currentUser())
    }
}
