/*
 * Holds the launcher's content-update state. checkUpdateForUpdateManager fetches the CDN app
 * config and applies it to the config-backed getters and LiveData. It then asks the engine for the
 * update size and posts either the sizes or that no content update is needed. The screen observes
 * those LiveData and the work flags, which UpdateManagerFlows and onUpdateComplete reset. Dev-mode
 * and content-version values persist through PreferencesRepository.
 */
package com.norvavex.bronline.launcher.viewmodel

import android.app.Application
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.norvavex.bronline.game.core.ABTestUtils
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.launcher.network.AppConfig
import com.norvavex.bronline.launcher.update.MarketAppUpdateHelper
import com.norvavex.bronline.launcher.update.MemorySpaceChecker
import com.norvavex.bronline.launcher.update.UpdateApkHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import javax.inject.Inject

/** Bytes to download and bytes of free space the update needs. */
data class UpdateSizes(val sizeOfUpdate: Long, val requiredFreeSpaceForUpdate: Long)

/**
 * State of the content update: the app config, the engine's update size, the download work and
 * the market version check.
 */
class MainActivityViewModel @Inject constructor(
    private val application: Application,
    private val preferencesRepository: PreferencesRepository
) : ViewModel() {

    /**
     * Passed to the engine's update query; callers may change it before a check.
     */
    var currentArchitectureFolder = "etc2"

    var marketUpdateLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    var marketAppUpdateHelper: MarketAppUpdateHelper? = null
    internal val _isActualVersion = MutableLiveData<Boolean>()

    /**
     * Holds defaults until a fetched config is applied, so the getters below return defaults
     * before the first successful check.
     */
    private var config = AppConfig()
    /**
     * Counts consecutive failed checks; it appears in the error text and resetCountOfErrors clears
     * it.
     */
    private var countOfErrors = 0

    val downloadSizeWithoutConfirm get() = config.downloadSizeWithoutConfirm.value
    val downloadTimeout get() = config.downloadTimeout.value
    val connectionTimeout get() = config.connectionTimeout.value

    private val _downloadSpeedLimit = MutableLiveData<Int>()
    val downloadSpeedLimit: LiveData<Int> = _downloadSpeedLimit
    private val _updateManagerFileRulesLiveData = MutableLiveData<String>()
    val updateManagerFileRulesLiveData: LiveData<String> = _updateManagerFileRulesLiveData
    private val _updateManagerAdditionDownloadPatchData = MutableLiveData<String>()
    val updateManagerAdditionDownloadPatchData: LiveData<String> = _updateManagerAdditionDownloadPatchData

    private val _freeSpaceLiveData = MutableLiveData<Long>()
    val freeSpaceLiveData: LiveData<Long> = _freeSpaceLiveData
    private val _sizeOfUpdateLiveData = MutableLiveData<UpdateSizes>()
    val sizeOfUpdateLiveData: LiveData<UpdateSizes> = _sizeOfUpdateLiveData
    private val _isContentUpdate = MutableLiveData<Boolean>()
    private val _onErrorResponse = MutableLiveData<String>()
    val onErrorResponse: LiveData<String> = _onErrorResponse

    /**
     * Public mutable holders that other screens write directly; the read-only views next to them
     * expose the same objects.
     */
    val mutableCheckingResourceState = MutableLiveData(false)
    val checkingResourceState: LiveData<Boolean> = mutableCheckingResourceState
    val mutableCancelIsStarted = MutableLiveData(false)
    val mutableUpdateManagerWorkIsActive = MutableLiveData(false)
    val updateManagerWorkIsActive: LiveData<Boolean> = mutableUpdateManagerWorkIsActive

    fun isContentUpdateLiveData(): LiveData<Boolean> = _isContentUpdate

    /**
     * Fetches the app config (the backup service after a failure of the primary), then asks the
     * engine how large the update is. Posts the update's sizes, or that there is no content
     * update; when both services fail, counts an error and posts onErrorResponse.
     */
    fun checkUpdateForUpdateManager(onSuccess: () -> Unit, onError: () -> Unit) {
        // viewModelScope runs on the main thread, which setting LiveData values requires; only the
        // engine call moves to the IO dispatcher.
        viewModelScope.launch {
            // The backup is tried only when the primary gives no usable body: a null response, a
            // non-2xx status, no body or an exception.
            val body = successfulBody { fetchRawAppConfig() } ?: successfulBody { fetchRawAppConfigFromBackup() }
            if (body == null) {
                // For example, a third failure in a row posts "network_error, 3".
                countOfErrors++
                _onErrorResponse.value = "network_error, $countOfErrors"
                onError()
                return@launch
            }
            applyConfig(body)
            val (size, requiredSpace) = withContext(Dispatchers.IO) {
                // The engine returns an array: its first entry is the update size and its second
                // is the free space the update needs.
                JNILib.getUpdateInfo(currentArchitectureFolder).let { it[0] to it[1] }
            }
            // Free space is measured where the app's external files live; that path may be null
            // when there is no external storage.
            _freeSpaceLiveData.value = MemorySpaceChecker.getFreeSpace(application.getExternalFilesDir(null)?.path)
            // A size of zero or less means no content update: a size of 0 posts false to
            // isContentUpdate and posts no sizes.
            if (size > 0) {
                _sizeOfUpdateLiveData.value = UpdateSizes(size, requiredSpace)
            } else {
                _isContentUpdate.value = false
            }
            // Called after the LiveData are set, so onSuccess sees the new values.
            onSuccess()
        }
    }

    /**
     * Any exception from the request or from reading the body is logged and becomes null, so the
     * caller falls through to the backup or the error path.
     */
    private suspend fun successfulBody(fetch: suspend () -> Response<ResponseBody>?): String? = try {
        fetch()?.takeIf { it.isSuccessful }?.body()?.string()
    } catch (e: Exception) {
        crashlyticsLog("App config request failed: $e")
        null
    }

    private fun applyConfig(json: String) {
        // A null parse result falls back to an all-default config.
        val received = Gson().fromJson(json, AppConfig::class.java) ?: AppConfig()
        ABTestUtils.loadDefault(AppConfig(), received)
        // Stored before the LiveData are set, so observers that read the getters see the new
        // values.
        config = received
        _downloadSpeedLimit.value = received.downloadSpeedLimit.value
        _updateManagerFileRulesLiveData.value = received.fileRules.value
        _updateManagerAdditionDownloadPatchData.value = received.additionDownloadPatchData.value
    }

    fun resetCountOfErrors() {
        countOfErrors = 0
    }

    /** Posts the last update size again, so its observers run once more. */
    fun triggerSizeOfUpdateLiveData() {
        // Setting the same value again notifies the observers again; nothing happens if no size
        // was ever posted.
        _sizeOfUpdateLiveData.value?.let { _sizeOfUpdateLiveData.value = it }
    }

    fun onUpdateComplete() {
        mutableUpdateManagerWorkIsActive.value = false
        // Marks the download done and reports no pending content update.
        _isContentUpdate.value = false
    }

    /** Records the patch version the content now has. */
    fun updateDB() {
        // apply writes asynchronously; reads through the same preferences see the value at once.
        preferencesRepository.putInt(KEY_CONTENT_VERSION, JNILib.getCurrentPatchVersion())
    }

    /**
     * Off unless it was stored as true.
     */
    fun isDevModUpdateManager(): Boolean = preferencesRepository.getBoolean(KEY_DEV_MODE)

    fun setIsDevModUpdateManager(isDevMod: Boolean) = preferencesRepository.putBoolean(KEY_DEV_MODE, isDevMod)

    fun isEnabledCheckResources(): Boolean = config.isEnabledCheckResources.value

    fun isEnabledRecovery(): Boolean = config.isEnabledRecovery.value

    fun isEnabledSendingOfCDNMetric(): Boolean = config.isEnabledSendingOfCDNMetric.value

    fun isLauncherVersionActual(): Boolean = UpdateApkHelper.isLauncherVersionActual(application)

    private companion object {
        const val KEY_DEV_MODE = "isDevModUpdateManager"
        const val KEY_CONTENT_VERSION = "contentPatchVersion"
    }
}
