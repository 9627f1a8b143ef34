/*
 * Turns analytics event names into the short Adjust event tokens that the Adjust SDK needs for
 * tracking. The public EVENT_ constants are the names callers pass. The private constants hold one
 * token per event for each store channel (Google Play, RuStore, site) and build type (release,
 * debug). resolve matches the name in a single when and hands off to a small private function per
 * event, and each of those returns exactly one constant, so those functions alone decide which
 * channel and build is used. A name with no branch yields null, which AnalyticEngineAdjust treats
 * as "do not send".
 */
package com.norvavex.bronline.analytics

@Suppress("MemberVisibilityCanBePrivate")
internal object AdjustEventTokenResolver {

    /**
     * resolve compares event names with String equality, so case and spelling must match exactly:
     * "clientlaunch" falls to the else branch and returns null.
     */
    const val EVENT_BR_INSTALL = "br_install"
    const val EVENT_CLIENT_LAUNCH = "ClientLaunch"
    const val EVENT_EULA_AGREEMENT = "ClientEULAAgreement"
    const val EVENT_CLIENT_DOWNLOAD_START = "ClientDownloadStart"
    const val EVENT_CLIENT_DOWNLOAD_END = "ClientDownloadEnd"
    const val EVENT_CLIENT_OPEN_LOGIN = "ClientOpenLogin"
    const val EVENT_CLIENT_OPEN_REGISTRATION = "ClientOpenRegistration"
    const val EVENT_CLIENT_REGISTRATION_REQUESTED = "ClientRegistrationRequested"
    const val EVENT_CLIENT_OPEN_SERVER_SELECT = "ClientOpenServerSelect"
    /**
     * Token constants are named EVENT_STORE_BUILD. Each event has six, one per store and build
     * pair, except the rating events, which have Google Play ones only.
     */
    private const val BR_INSTALL_EVENT_TOKEN_GOOGLE_PLAY_RELEASE: String = "49zxv5"
    private const val BR_INSTALL_EVENT_TOKEN_GOOGLE_PLAY_DEBUG: String = "zex1mr"
    private const val BR_INSTALL_EVENT_TOKEN_RUSTORE_RELEASE: String = "mhb0zu"
    private const val BR_INSTALL_EVENT_TOKEN_RUSTORE_DEBUG: String = "c1n4pb"
    private const val BR_INSTALL_EVENT_TOKEN_SITE_RELEASE: String = "izob6n"
    private const val BR_INSTALL_EVENT_TOKEN_SITE_DEBUG: String = "tvnljw"
    /**
     * Public name for the download-time event. Its six tokens follow directly below, and resolve
     * maps it to the site release one.
     */
    const val EVENT_CUS_DOWNLOAD_TIME = "cus_download_time"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_GOOGLE_PLAY_RELEASE: String = "qcr8n8"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_GOOGLE_PLAY_DEBUG: String = "6ue8k6"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_RUSTORE_RELEASE: String = "qb7er1"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_RUSTORE_DEBUG: String = "n89509"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_SITE_RELEASE: String = "edv39q"
    private const val CUS_DOWNLOAD_TIME_EVENT_TOKEN_SITE_DEBUG: String = "h7xp69"
    /**
     * Rating events have only Google Play tokens, and their names ("app_rating_stars" and the two
     * others) exist only as literals inside resolve, not as EVENT_ constants, so callers must
     * repeat those exact strings.
     */
    private const val BR_APP_RATING_STARS_GOOGLE_PLAY_RELEASE: String = "erip17"
    private const val BR_APP_RATING_STARS_GOOGLE_PLAY_DEBUG: String = "shuept"
    private const val BR_APP_RATING_LIKE_GOOGLE_PLAY_RELEASE: String = "2oe8so"
    private const val BR_APP_RATING_LIKE_GOOGLE_PLAY_DEBUG: String = "p64171"
    private const val BR_APP_RATING_GP_WINDOW_SHOW_GOOGLE_PLAY_RELEASE: String = "eba28n"
    private const val BR_APP_RATING_GP_WINDOW_SHOW_GOOGLE_PLAY_DEBUG: String = "rgv553"
    private const val BR_APP_CLIENT_LAUNCH_GOOGLE_PLAY_RELEASE: String = "xoqvas"
    private const val BR_APP_CLIENT_LAUNCH_GOOGLE_PLAY_DEBUG: String = "oyffcq"
    private const val BR_APP_CLIENT_LAUNCH_RUSTORE_RELEASE: String = "cv26b6"
    private const val BR_APP_CLIENT_LAUNCH_RUSTORE_DEBUG: String = "fi5fo3"
    private const val BR_APP_CLIENT_LAUNCH_SITE_RELEASE: String = "72t5fa"
    private const val BR_APP_CLIENT_LAUNCH_SITE_DEBUG: String = "xjenbb"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_GOOGLE_PLAY_RELEASE: String = "oi22su"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_GOOGLE_PLAY_DEBUG: String = "sflzr9"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_RUSTORE_RELEASE: String = "fuiisb"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_RUSTORE_DEBUG: String = "hiihbg"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_SITE_RELEASE: String = "9wogaw"
    private const val BR_APP_CLIENT_EULA_AGREEMENT_SITE_DEBUG: String = "r9l2ij"
    private const val BR_APP_CLIENT_DOWNLOAD_START_GOOGLE_PLAY_RELEASE: String = "4cldby"
    private const val BR_APP_CLIENT_DOWNLOAD_START_GOOGLE_PLAY_DEBUG: String = "4gs2bw"
    private const val BR_APP_CLIENT_DOWNLOAD_START_RUSTORE_RELEASE: String = "9c8t71"
    private const val BR_APP_CLIENT_DOWNLOAD_START_RUSTORE_DEBUG: String = "3u35n5"
    private const val BR_APP_CLIENT_DOWNLOAD_START_SITE_RELEASE: String = "bdhrpe"
    private const val BR_APP_CLIENT_DOWNLOAD_START_SITE_DEBUG: String = "f3zz0s"
    private const val BR_APP_CLIENT_DOWNLOAD_END_GOOGLE_PLAY_RELEASE: String = "nz815m"
    private const val BR_APP_CLIENT_DOWNLOAD_END_GOOGLE_PLAY_DEBUG: String = "flcwp2"
    private const val BR_APP_CLIENT_DOWNLOAD_END_RUSTORE_RELEASE: String = "if9yxq"
    private const val BR_APP_CLIENT_DOWNLOAD_END_RUSTORE_DEBUG: String = "qauumq"
    private const val BR_APP_CLIENT_DOWNLOAD_END_SITE_RELEASE: String = "qgpegv"
    private const val BR_APP_CLIENT_DOWNLOAD_END_SITE_DEBUG: String = "d30csk"
    private const val BR_APP_CLIENT_OPEN_LOGIN_GOOGLE_PLAY_RELEASE: String = "fv9a8x"
    private const val BR_APP_CLIENT_OPEN_LOGIN_GOOGLE_PLAY_DEBUG: String = "1pllqt"
    private const val BR_APP_CLIENT_OPEN_LOGIN_RUSTORE_RELEASE: String = "f9hsxx"
    private const val BR_APP_CLIENT_OPEN_LOGIN_RUSTORE_DEBUG: String = "rjehmi"
    private const val BR_APP_CLIENT_OPEN_LOGIN_SITE_RELEASE: String = "hlh3r7"
    private const val BR_APP_CLIENT_OPEN_LOGIN_SITE_DEBUG: String = "acrh56"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_GOOGLE_PLAY_RELEASE: String = "867ho9"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_GOOGLE_PLAY_DEBUG: String = "frf7jl"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_RUSTORE_RELEASE: String = "cyp7sl"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_RUSTORE_DEBUG: String = "fxw88a"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_SITE_RELEASE: String = "tfccaq"
    private const val BR_APP_CLIENT_OPEN_REGISTRATION_SITE_DEBUG: String = "i2mnfh"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_GOOGLE_PLAY_RELEASE: String = "ds8l1x"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_GOOGLE_PLAY_DEBUG: String = "9rjrhm"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_RUSTORE_RELEASE: String = "e1310h"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_RUSTORE_DEBUG: String = "x9ivud"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_SITE_RELEASE: String = "dx71i5"
    private const val BR_APP_CLIENT_REGISTRATION_REQUESTED_SITE_DEBUG: String = "xo65oz"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_GOOGLE_PLAY_RELEASE: String = "acupa0"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_GOOGLE_PLAY_DEBUG: String = "e9p8wr"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_RUSTORE_RELEASE: String = "t88n5d"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_RUSTORE_DEBUG: String = "9xrpwc"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_SITE_RELEASE: String = "kerzb3"
    private const val BR_APP_CLIENT_OPEN_SERVER_SELECT_SITE_DEBUG: String = "8ohcz6"

    /**
     * Returns the token for eventName, or null for any name without a branch. Example:
     * resolve("ClientOpenLogin") takes the EVENT_CLIENT_OPEN_LOGIN branch and returns
     * BR_APP_CLIENT_OPEN_LOGIN_SITE_RELEASE, while resolve("unknown") returns null. A new event
     * needs a branch here as well as its constants; otherwise it resolves to null and the engine
     * never sends it.
     */
    fun resolve(eventName: String): String? {
        return when (eventName) {
            // All branch names are distinct, so at most one branch can match and their order has
            // no effect.
            EVENT_BR_INSTALL -> resolveInstallToken()
            EVENT_CLIENT_LAUNCH -> resolveClientLaunchToken()
            EVENT_EULA_AGREEMENT -> resolveClientEulaAgreementToken()
            EVENT_CLIENT_DOWNLOAD_START -> resolveClientDownloadStartToken()
            EVENT_CLIENT_DOWNLOAD_END -> resolveClientDownloadEndToken()
            EVENT_CLIENT_OPEN_LOGIN -> resolveClientOpenLoginToken()
            EVENT_CLIENT_OPEN_REGISTRATION -> resolveClientOpenRegistrationToken()
            EVENT_CLIENT_REGISTRATION_REQUESTED -> resolveClientRegistrationRequestedToken()
            EVENT_CLIENT_OPEN_SERVER_SELECT -> resolveClientOpenServerSelectToken()
            "app_rating_stars" -> resolveRateAppStars()
            "app_rating_like" -> resolveRateAppLike()
            "app_rating_gp_window_show" -> resolveRateAppWindowShow()
            EVENT_CUS_DOWNLOAD_TIME -> resolveCusDownloadTimeToken()
            else -> null
        }
    }

    /**
     * The three rating resolvers return the Google Play release token whatever store or build is
     * installed, as no other rating tokens are defined.
     */
    private fun resolveRateAppStars(): String {
        return BR_APP_RATING_STARS_GOOGLE_PLAY_RELEASE
    }

    private fun resolveRateAppLike(): String {
        return BR_APP_RATING_LIKE_GOOGLE_PLAY_RELEASE
    }

    private fun resolveRateAppWindowShow(): String {
        return BR_APP_RATING_GP_WINDOW_SHOW_GOOGLE_PLAY_RELEASE
    }

    /**
     * Install resolves to the site release token, and AnalyticEngineAdjust sends it with the
     * callback parameter store_type = "site".
     */
    private fun resolveInstallToken(): String {
        return BR_INSTALL_EVENT_TOKEN_SITE_RELEASE
    }

    /**
     * Like the install resolver, each client event resolver below returns its SITE_RELEASE token,
     * so changing channel or build means editing these return lines.
     */
    private fun resolveClientLaunchToken(): String {
        return BR_APP_CLIENT_LAUNCH_SITE_RELEASE
    }

    private fun resolveClientEulaAgreementToken(): String {
        return BR_APP_CLIENT_EULA_AGREEMENT_SITE_RELEASE
    }

    private fun resolveClientDownloadStartToken(): String {
        return BR_APP_CLIENT_DOWNLOAD_START_SITE_RELEASE
    }

    private fun resolveClientDownloadEndToken(): String {
        return BR_APP_CLIENT_DOWNLOAD_END_SITE_RELEASE
    }

    private fun resolveClientOpenLoginToken(): String {
        return BR_APP_CLIENT_OPEN_LOGIN_SITE_RELEASE
    }

    private fun resolveClientOpenRegistrationToken(): String {
        return BR_APP_CLIENT_OPEN_REGISTRATION_SITE_RELEASE
    }

    private fun resolveClientRegistrationRequestedToken(): String {
        return BR_APP_CLIENT_REGISTRATION_REQUESTED_SITE_RELEASE
    }

    private fun resolveClientOpenServerSelectToken(): String {
        return BR_APP_CLIENT_OPEN_SERVER_SELECT_SITE_RELEASE
    }

    /**
     * Download time also resolves to its site release token, in line with the other site-channel
     * events.
     */
    private fun resolveCusDownloadTimeToken(): String {
        return CUS_DOWNLOAD_TIME_EVENT_TOKEN_SITE_RELEASE
    }
}
