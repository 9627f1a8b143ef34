/*
 * Connects the app to the Helpshift support SDK and opens its conversation and FAQ screens for the
 * current player. At construction it installs the SDK and calls the native init, but only when the
 * config is enabled and has a non-blank domain and platform id. Each show call launches a
 * coroutine on the activity's lifecycle scope. That coroutine logs the player in, applies the
 * stored UI language, builds metadata and then opens the screen; a failed login stops it before
 * anything is shown. The player id and nick come from Preferences and are cached so that repeated
 * logins are skipped.
 */
package com.norvavex.bronline.launcher.di

import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import com.norvavex.bronline.analytics.AnalyticsFirebaseIdsProvider
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.game.core.utils.getServerId
import com.norvavex.bronline.launcher.App
import com.helpshift.Helpshift
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.launch

@Singleton
class HelpshiftManager @Inject constructor(
    private val app: App,
    private val config: HelpshiftConfig,
) {

    /**
     * Set by field injection after the constructor and init block have run, so init must not read
     * it; only getMetadata uses it, inside launched coroutines.
     */
    @Inject
    lateinit var analyticsFirebaseIdsProvider: AnalyticsFirebaseIdsProvider

    /**
     * Computed once at construction; when false, neither install nor nativeInit runs and
     * isInitialized stays false.
     */
    private val canInstall: Boolean = config.enabled &&
        config.domain.isNotBlank() &&
        config.platformId.isNotBlank()

    private var lastUsedId: String? = null
    private var lastUsedNick: String? = null
    /**
     * Becomes true only after Helpshift.install returns without throwing; the show methods do not
     * consult it.
     */
    private var isInitialized: Boolean = false

    init {
        if (canInstall) {
            install()
            nativeInit()
        }
    }

    fun isInitialized() = isInitialized

    fun showSupport(activity: ComponentActivity, entryPoint: String) {
        activity.lifecycleScope.launch {
            // A false login ends the coroutine here, so no language is set and no screen opens.
            if (!login()) return@launch
            applyLanguage()
            val metadata = getMetadata(entryPoint)
            Helpshift.showConversation(
                activity,
                mapOf<String, Any>("customMetadata" to metadata)
            )
        }
    }

    fun showFAQs(activity: ComponentActivity, entryPoint: String) {
        activity.lifecycleScope.launch {
            if (!login()) return@launch
            applyLanguage()
            val metadata = getMetadata(entryPoint)
            Helpshift.showFAQs(
                activity,
                mapOf<String, Any>("customMetadata" to metadata)
            )
        }
    }

    @Keep
    fun showSupport(entryPoint: String) {
        val activity = JNIActivity.getContext()
        showSupport(activity, entryPoint)
    }

    @Keep
    fun showFAQs(entryPoint: String) {
        val activity = JNIActivity.getContext()
        showFAQs(activity, entryPoint)
    }

    private external fun nativeInit()
    /**
     * Initialize Helpshift SDK
     */
    private fun install() {
        val helpshiftInstallConfig: MutableMap<String, Boolean> = mutableMapOf(
            "enableLogging" to config.enableLogging
        )

        try {
            Helpshift.install(
                app,
                config.platformId,
                config.domain,
                helpshiftInstallConfig,
            )
            isInitialized = true
        } catch (e: Exception) {
            crashlyticsRecordNewException("Helpshift.install() $e")
        }
    }

    /**
     * Builds a new map on every call; firebase_id is added only when the suspending lookup returns
     * non-null, so the map holds four or five entries.
     */
    private suspend fun getMetadata(entryPoint: String): Map<String, Any> = mutableMapOf<String, Any>().apply {
        put("app_flavor", "site")
        put("player_name", getPlayerNick())
        put("server_id", getServerId(app))
        put("support_entry_point", entryPoint)
        analyticsFirebaseIdsProvider.getInstallationIdAsync()?.let {
            put("firebase_id", it)
        }
    }


    /**
     * Initialize Helpshift user
     */
    private fun login(): Boolean {
        // With no stored account this is "-1" and the nick is "Unknown Player", so a player with
        // no saved data still logs in with those values.
        val accountId = getPlayerId()
        val nick = getPlayerNick()

        // The last id and nick are stored before Helpshift.login is called and forgotten when it
        // returns false. While they stay the same, this returns true without calling login again.
        if (accountId == lastUsedId && nick == lastUsedNick) {
            return true
        }
        lastUsedId = accountId
        lastUsedNick = nick

        // When login fails, only lastUsedId is cleared and lastUsedNick keeps the failed value;
        // the id mismatch makes the next call retry.
        return Helpshift.login(
            mapOf(
                "userId" to accountId,
                "userName" to nick,
            )
        ).also { if (!it) lastUsedId = null }
    }

    private fun applyLanguage() {
        Preferences.getString(app, "uiLanguage").also {
            // An empty stored language leaves Helpshift's current language unchanged.
            if (it.isNotEmpty()) {
                Helpshift.setLanguage(it)
            }
        }
    }

    private fun getPlayerNick(): String = Preferences.getString(app, "players_nick", "Unknown Player")

    private fun getPlayerId(): String = Preferences.getInteger(app, "USER_ACCOUNT_ID", -1).toString()
}
