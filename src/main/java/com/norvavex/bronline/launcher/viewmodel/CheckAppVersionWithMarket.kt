/*
 * Decides whether MainActivityViewModel's _isActualVersion becomes true or false after a market
 * update check combined with the local launcher check. Each call releases the previous helper and
 * stores the new one for the next call to release. A missing marketUpdateLauncher skips the check
 * and posts true.
 */
package com.norvavex.bronline.launcher.viewmodel

import android.app.Activity
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.update.MarketAppUpdateHelper

suspend fun MainActivityViewModel.checkAppVersionWithMarket(targetActivity: Activity) {
    marketAppUpdateHelper?.release()

    val updateResultLauncher = marketUpdateLauncher

    if (updateResultLauncher == null) {
        crashlyticsLog("checkAppVersion: skip market update check, launcher is null")
        _isActualVersion.postValue(true)
        return
    }

    val marketUpdateHelper = MarketAppUpdateHelper(targetActivity, updateResultLauncher).also {
        it.resumeUpdateIfNeeded()
    }

    // This is computed once before the check, so both callbacks post the same captured value.
    val launcherVersionActual = isLauncherVersionActual()

    marketUpdateHelper.checkForUpdate(
        callbacks = MarketAppUpdateHelper.Callbacks(
            onUpdateAvailable = { appUpdateInfo ->
                crashlyticsLog("MarketAppUpdateHelper: update available")
            },
            onNoUpdate = {
                _isActualVersion.postValue(launcherVersionActual)
            },
            onError = { throwable ->
                crashlyticsRecordNewException("MarketAppUpdateHelper error ${throwable.message}")
                _isActualVersion.postValue(launcherVersionActual)
            }
        )
    )

    marketAppUpdateHelper = marketUpdateHelper
}
