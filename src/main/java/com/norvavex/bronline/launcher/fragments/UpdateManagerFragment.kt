/*
 * Runs the content-update screen. It shows the size of a pending update, asks for confirmation
 * when needed, and downloads through a unique WorkManager job. initViews wires the APK-update
 * helper, the network callbacks, flow collection, the observers of the activity-scoped
 * MainActivityViewModel, the button listeners and a work-state observer. Download state is shared
 * through that view model (cancel flag, work-active flag, resource-check state), while fields such
 * as totalUpdateSize and speedLimit are copied into the job's input data by restartWorkManager.
 * With no content update pending, the fragment swaps GUI 86 for 85, or starts a store or APK
 * update; rejecting or cancelling ends the process.
 */
package com.norvavex.bronline.launcher.fragments

import android.annotation.SuppressLint
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Data
import com.norvavex.bronline.R
import com.norvavex.bronline.databinding.FragmentUpdateManagerBinding
import com.norvavex.bronline.game.GUIManager
import com.norvavex.bronline.game.common.BaseISAMPGUIFragment
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.game.core.utils.isNotPublicBuildType
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.LauncherHelper
import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData
import com.norvavex.bronline.launcher.data.UpdateManagerErrorCallbackData
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import com.norvavex.bronline.launcher.update.ExternalStorageChecker
import com.norvavex.bronline.launcher.update.MemorySpaceChecker
import com.norvavex.bronline.launcher.update.NetworkConnectionChecker
import com.norvavex.bronline.launcher.update.SpeedFormatter
import com.norvavex.bronline.launcher.update.StoreUpdateHelper
import com.norvavex.bronline.launcher.update.UpdateApkHelper
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject
import kotlin.system.exitProcess

class UpdateManagerFragment :
    BaseISAMPGUIFragment<FragmentUpdateManagerBinding>() {

    /**
     * Resolved on first use, so the first access must happen while the fragment is attached; after
     * that the cached value is returned even once it is detached.
     */
    private val thisContext by lazy { requireContext() }
    private val thisActivity by lazy { requireActivity() }
    private val mainActivityViewModel by activityViewModels<MainActivityViewModel>()

    private lateinit var updaterApk: UpdateApkHelper

    var lastSeenValue = 0.0

    private var speedLimit: Int = 0
    var speedMinLimit = 0.0

    private var fileName = ""
    var progressText = ""

    var isInternetAvailable = true

    private val loadingSb: StringBuilder = StringBuilder(128)

    private var fileRules: String = ""
    private var speedLimitStr: String = ""
    var totalUpdateSize: Long = 0L
    var totalUpdateSizeInMb: Double = 0.0

    @Inject
    lateinit var updateManagerCallbackData: UpdateManagerCallbackData

    @Inject
    lateinit var updateManagerErrorCallbackData: UpdateManagerErrorCallbackData

    init {
        App.appComponent().inject(this)
    }

    override fun getViewBinding() = FragmentUpdateManagerBinding.inflate(layoutInflater)

    /**
     * finishUpdateManager closes the GUI with this id before opening GUI 85.
     */
    override fun getGuiId() = 86
    override fun onPacketIncoming(json: JSONObject?) {}
    override fun newBackPress() {}

    /**
     * Must run before any observer can call updaterApk.tryUpdateApk, because updaterApk is
     * lateinit. Both outcomes, the installer being cancelled or the install starting, end the
     * process.
     */
    private fun registerUpdateApkCallback() {
        updaterApk =
            UpdateApkHelper(
                this,
                thisActivity,
                callbackCancel = {
                    crashlyticsLog("result.resultCode == Activity.RESULT_CANCELED, startActivity(JNIActivity)")
                    closeApplication()
                },
                callbackInstallApp = {
                    crashlyticsLog("result.resultCode == Activity.RESULT_OK, launcher.apk installation started")
                    closeApplication()
                }
            )
    }

    private fun registerNetworkCallback() {
        // Takes a snapshot first, so the flag is correct before the first callback arrives.
        isInternetAvailable = NetworkConnectionChecker.isInternetAvailable()
        NetworkConnectionChecker.registerWithCallbacks(
            thisContext,
            onLost = {
                lifecycleScope.launch(Dispatchers.Main) {
                    // The callbacks run on the fragment's lifecycleScope, not the view's, so they
                    // can fire after the view is gone. Only with a live view is binding touched
                    // through cancelDownload; otherwise only the flag is cleared.
                    if (isAdded && view != null) {
                        this@UpdateManagerFragment.isInternetAvailable = false
                        LauncherHelper.sendStatusText(
                            getString(R.string.launcher_error_connect_with_timer, "5")
                        )
                        cancelDownload()
                    } else {
                        this@UpdateManagerFragment.isInternetAvailable = false
                    }
                }
            },
            onAvailable = {
                lifecycleScope.launch(Dispatchers.Main) {
                    onNetworkAvailable(this@UpdateManagerFragment)
                }
            }
        )
    }

    /**
     * Registration order matters: updaterApk and the network flag are set before the observers
     * that read them, and the download and cancel listeners are attached before the work observer
     * can react.
     */
    override fun initViews() {
        super.initViews()
        registerUpdateApkCallback()
        registerNetworkCallback()
        observeFlows()
        setViewModelObservers()
        onClickDownloadButton()
        onClickCancelButton()
        observeWorkProgress()
        onClickDevModSwitch()

        binding.buttonSend.visibility = View.GONE

        // The root view is left invisible here; nothing in this method shows it again.
        view?.visibility = View.INVISIBLE
    }

    @SuppressLint("StringFormatMatches")
    private fun observeFlows() = viewLifecycleOwner.lifecycleScope.launch {
        // Collection starts each time the view reaches STARTED and is cancelled when it drops
        // below, so the flows are never collected while the view is stopped.
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectUpdateFlows(this@UpdateManagerFragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initViews, so each view instance keeps at most its own
        // network callback.
        NetworkConnectionChecker.unregister()
    }

    override fun onResume() {
        super.onResume()
        crashlyticsLog("LoaderFragment onResume")
        JNIActivity.hideSystemUI(activity?.window, binding.root)
    }

    /**
     * Restores the yes/no prompt and hides the progress views. A new update check is requested,
     * with no-op callbacks, only if no resource check is already marked active.
     */
    fun moveToStartMenu() {
        setWaitFinishOfCancelVisibility(View.INVISIBLE)
        setButtonsYesNoVisibility(View.VISIBLE)
        setTextViewAndProgressBarVisibility(View.INVISIBLE)

        if (mainActivityViewModel.checkingResourceState.value == true) {
            return
        }

        mainActivityViewModel.checkUpdateForUpdateManager({ }, {})
    }

    private fun closeApplication() {
        // exitProcess ends the process right away, so no code after this call runs.
        activity?.finishAffinity()
        exitProcess(0)
    }

    @SuppressLint("DefaultLocale")
    private fun setViewModelObservers() {
        mainActivityViewModel.sizeOfUpdateLiveData.observe(viewLifecycleOwner) { sizes ->
            if (!isInternetAvailable) return@observe

            val requiredFreeSpaceForUpdate = sizes.requiredFreeSpaceForUpdate * 1.0
            val numberOfBytesInMb = 1048576.0

            setSizeOfUpdate(sizes.sizeOfUpdate)
            totalUpdateSize = sizes.sizeOfUpdate
            // Example: 52428800 bytes / 1048576 = 50.0 MB.
            totalUpdateSizeInMb = totalUpdateSize / numberOfBytesInMb
            setTextViewAndProgressBarVisibility(View.INVISIBLE)

            val freeSpace = mainActivityViewModel.freeSpaceLiveData.value
            // The required free space is converted to MB in the same way before the comparison; if
            // there is not enough, no prompt is shown and no download starts.
            if (!MemorySpaceChecker.isEnoughFreeSpace(
                    thisContext,
                    requiredFreeSpaceForUpdate / numberOfBytesInMb,
                    freeSpace
                )
            ) return@observe

            // Confirmation is asked for when the update exceeds the view model's no-confirm
            // threshold, and always in dev mode. Smaller updates start without a dialog.
            if (sizes.sizeOfUpdate > mainActivityViewModel.downloadSizeWithoutConfirm ||
                mainActivityViewModel.isDevModUpdateManager()
            ) {
                LauncherHelper.showContentUpdateAvailable(totalUpdateSize) { isAccepted ->
                    if (isAccepted) {
                        crashlyticsLog("UpdateManagerFragment LauncherHelper.showContentUpdateAvailable accepted")
                        // Connectivity is checked live here instead of trusting the cached flag,
                        // since the dialog may have been open for some time.
                        if (NetworkConnectionChecker.isInternetAvailable()) {
                            tryStartDownload()
                            LauncherHelper.closeDialog()
                        } else {
                            LauncherHelper.closeDialog()
                            LauncherHelper.showNetworkError("network_error, -1") {
                                crashlyticsLog("UpdateManagerFragment LauncherHelper.showNetworkError accepted")
                                // Clears the error count before repeating the check, so the retry
                                // starts from zero errors.
                                mainActivityViewModel.resetCountOfErrors()
                                mainActivityViewModel.checkUpdateForUpdateManager({ }, {})
                                LauncherHelper.closeDialog()
                            }
                        }
                    } else {
                        crashlyticsLog("UpdateManagerFragment LauncherHelper.showContentUpdateAvailable rejected")
                        closeApplication()
                    }
                }
            } else {
                tryStartDownload()
            }
        }

        // Every error response opens the same retry dialog; accepting it resets the error count
        // and runs the update check again.
        mainActivityViewModel.onErrorResponse.observe(viewLifecycleOwner) { errorMessage ->
            crashlyticsRecordNewException("UpdateManagerFragment. NO internet. $errorMessage")
            LauncherHelper.showNetworkError(errorMessage) {
                crashlyticsLog("UpdateManagerFragment LauncherHelper.showNetworkError accepted")
                mainActivityViewModel.resetCountOfErrors()
                mainActivityViewModel.checkUpdateForUpdateManager({ }, {})
                LauncherHelper.closeDialog()
            }
        }

        // Only false is acted on, meaning there is no content to download. The store flavor
        // compares the client version, and other builds check the launcher APK; a stale APK starts
        // the install flow, whose callbacks close the app.
        mainActivityViewModel.isContentUpdateLiveData().observe(viewLifecycleOwner) { isUpdateContent ->
            if (!isUpdateContent) {
                if (StoreUpdateHelper.isStoreFlavor()) {
                    if (StoreUpdateHelper.isClientVersionCompatible()) {
                        crashlyticsLog("isClientVersionCompatible(), startActivity(JNIActivity)")
                        finishUpdateManager()
                    } else {
                        crashlyticsLog("client version is not compatible, prompt store update")
                        StoreUpdateHelper.promptStoreUpdate(thisActivity)
                    }
                } else if (UpdateApkHelper.isLauncherVersionActual(thisContext)) {
                    crashlyticsLog("isLauncherVersionActual(), startActivity(JNIActivity)")
                    finishUpdateManager()
                } else {
                    crashlyticsLog("launcher.apk is not actual")
                    updaterApk.tryUpdateApk(thisActivity)
                }
            }
        }

        // When the check is inactive, only the button label changes, so tvSizeOfUpdate keeps the
        // size text from setSizeOfUpdate.
        mainActivityViewModel.mutableCheckingResourceState.observe(viewLifecycleOwner) { isActive ->
            if (isActive == true) {
                setTextForCheckResources(getString(R.string.launcher_need_check_resources))
                setTextForButtonsCheckResources(getString(R.string.launcher_yes_check))
            } else {
                setTextForButtonsCheckResources(getString(R.string.launcher_yes_download))
            }
        }

        setTextViewAndProgressBarVisibility(View.INVISIBLE)

        // Speed-limit, file-rules and dev-mode controls exist only in non-public builds.
        if (isNotPublicBuildType()) {
            mainActivityViewModel.downloadSpeedLimit.observe(viewLifecycleOwner) { value ->
                speedLimit = value
                // Example: a limit of 2097152 gives 2097152 / 1048576 = 2.0.
                speedMinLimit = speedLimit.toDouble() / 1048576.0
                speedLimitStr = SpeedFormatter.format(speedMinLimit, value.toDouble() / 1048576, true)
                // Both this observer and the file-rules one rebuild the text from both cached
                // fields, so whichever arrives last still shows both values.
                binding.tvPatchData.text = thisActivity.getString(
                    R.string.helper_patch_data,
                    fileRules,
                    speedLimitStr
                )
            }

            mainActivityViewModel.updateManagerFileRulesLiveData.observe(viewLifecycleOwner) { value ->
                fileRules = value
                binding.tvPatchData.text = thisActivity.getString(
                    R.string.helper_patch_data,
                    fileRules,
                    speedLimitStr
                )
            }

            mainActivityViewModel.updateManagerAdditionDownloadPatchData.observe(viewLifecycleOwner) { value ->
                binding.tvSizeOfAdditionDownloadPatchData.text = thisActivity.getString(
                    R.string.addition_download_patch_data,
                    value
                )

                binding.devModSwitch.text = thisActivity.getString(R.string.launcher_developer_mod)
            }

            binding.tvSizeOfAdditionDownloadPatchData.visibility = View.VISIBLE
            binding.devModSwitch.visibility = View.VISIBLE
        }
    }

    private fun setTextViewAndProgressBarVisibility(visibility: Int) {
        binding.tvBr.visibility = visibility
        binding.tvBr2.visibility = visibility
        binding.loadingText.visibility = visibility
        binding.progressBar.visibility = visibility
        binding.loadingPercent.visibility = visibility
    }

    /**
     * In public builds the dev-only views are forced to GONE whatever visibility is passed.
     */
    private fun setButtonsYesNoVisibility(visibility: Int) {
        binding.tvSizeOfUpdate.visibility = visibility

        if (isNotPublicBuildType()) {
            binding.tvSizeOfAdditionDownloadPatchData.visibility = visibility
            binding.devModSwitch.visibility = visibility
        } else {
            binding.tvSizeOfAdditionDownloadPatchData.visibility = View.GONE
            binding.devModSwitch.visibility = View.GONE
        }

        binding.buttonCancel.visibility = visibility
        binding.buttonRepeat.visibility = visibility
    }

    private fun setWaitFinishOfCancelVisibility(visibility: Int) {
        binding.waitFinishOfCancel.visibility = visibility
        binding.waitFinishOfCancelText.visibility = visibility
    }

    private fun setProgressFiles(percent: Int) {
        binding.progressBar.progress = percent
    }

    fun cancelDownload() {
        // Network loss, a FAILED or CANCELLED job, and the caller can all reach this method. The
        // flag makes only the first call cancel, until restartWorkManager resets it to false.
        if (mainActivityViewModel.mutableCancelIsStarted.value == true) {
            return
        }
        mainActivityViewModel.mutableCancelIsStarted.value = true
        JNILib.cancelDownloadResources()

        // If the worker is still active, a "waiting for cancel" indicator is shown instead of
        // going straight back to the prompt.
        if (mainActivityViewModel.updateManagerWorkIsActive.value == true) {
            setWaitFinishOfCancelVisibility(View.VISIBLE)
        } else {
            moveToStartMenu()
        }
    }

    private fun setSizeOfUpdate(sizeOfUpdate: Long) {
        fun makeSizeString(sizeInBytes: Long): String {
            // Example: 52428800 bytes gives "50.00", then "50,00". The format uses the default
            // locale, so where that locale already writes a comma, the replace changes nothing.
            val sizeWithDot = String.format("%.2f", sizeInBytes.toDouble() / 1048576)
            return sizeWithDot.replace('.', ',')
        }

        binding.tvSizeOfUpdate.text = activity?.getString(
            R.string.launcher_do_you_want_to_download_update_manager,
            makeSizeString(sizeOfUpdate)
        )

        setButtonsYesNoVisibility(View.VISIBLE)
    }

    private fun setTextForCheckResources(string: String) {
        binding.tvSizeOfUpdate.text = string
    }

    private fun setTextForButtonsCheckResources(string: String) {
        binding.buttonRepeat.text = string
    }

    /**
     * Exceptions from the GUI swap are only logged, so on failure this screen stays open after the
     * DB update and the completion notice.
     */
    private fun finishUpdateManager() {
        mainActivityViewModel.updateDB()
        LauncherHelper.sendDownloadComplete()
        try {
            GUIManager.getInstance().closeGUI(null, getGuiId())
            GUIManager.getInstance().showGUI(85, JSONObject())
        } catch (ex: Exception) {
            crashlyticsLog("error open MainFragment")
        }
    }

    private fun restartWorkManager() {
        // Dev mode always turns resource checking off for the job; otherwise the view model's
        // setting is used.
        val checkResources = if (mainActivityViewModel.isDevModUpdateManager()) {
            false
        } else {
            mainActivityViewModel.isEnabledCheckResources()
        }

        val requestBuilder =
            OneTimeWorkRequest.Builder(UpdateManagerWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)

        // Each value here reaches UpdateManagerWorker only through these keys, so a key renamed on
        // one side alone is silently lost.
        val dataBuilder =
            Data.Builder()
                .putBoolean(
                    "isEnabledRecovery",
                    mainActivityViewModel.isEnabledRecovery()
                )
                .putBoolean(
                    "isEnabledCheckResources",
                    checkResources
                )
                .putInt("downloadSpeedLimit", speedLimit)
                .putInt("downloadTimeout", mainActivityViewModel.downloadTimeout)
                .putInt(
                    "connectionTimeout",
                    mainActivityViewModel.connectionTimeout
                )
                .putBoolean(
                    "isEnabledSendingOfCDNMetric",
                    mainActivityViewModel.isEnabledSendingOfCDNMetric()
                )
                .putLong(
                    UpdateManagerWorker.KEY_TOTAL_UPDATE_SIZE_BYTES,
                    totalUpdateSize
                )
                .build()

        val workRequest = requestBuilder.setInputData(dataBuilder).build()

        // The cancel flag is set synchronously, so a cancel right after enqueueing is not ignored.
        // The other two flags are posted and applied on a later main-thread pass.
        mainActivityViewModel.mutableCancelIsStarted.value = false
        mainActivityViewModel.mutableUpdateManagerWorkIsActive.postValue(true)
        mainActivityViewModel.mutableCheckingResourceState.postValue(false)
        context?.let {
            // REPLACE cancels any earlier job with the same unique name before this one runs.
            WorkManager
                .getInstance(it)
                .beginUniqueWork(
                    "UpdateManagerInBackground",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )?.enqueue()
        }
    }

    /**
     * Watches the same unique work name that restartWorkManager enqueues. Only the first WorkInfo
     * is looked at. FAILED and CANCELLED both go through cancelDownload, whose guard stops
     * repeated handling. With no context, nothing is observed.
     */
    private fun observeWorkProgress() = context?.also {
        WorkManager.getInstance(it)
            .getWorkInfosForUniqueWorkLiveData("UpdateManagerInBackground")
            .observe(viewLifecycleOwner) { workInfos ->
                workInfos?.firstOrNull()?.also { workInfo ->
                    when(workInfo.state) {
                        WorkInfo.State.SUCCEEDED -> mainActivityViewModel.onUpdateComplete()
                        WorkInfo.State.FAILED -> cancelDownload()
                        WorkInfo.State.CANCELLED -> cancelDownload()
                        else -> {}
                    }
                }
            }
    }

    private fun tryStartDownload() {
        // Uses the cached flag from the network callbacks, not a live check.
        if (isInternetAvailable) {
            // скрываем кнопки с размером наполнения обновления, нажатие нет и да
            setButtonsYesNoVisibility(View.GONE)
            // спидлимит, имя патча и сайз обновления будем скрывать
            binding.tvSizeOfUpdate.visibility = View.GONE
            binding.tvSizeOfAdditionDownloadPatchData.visibility = View.GONE
            binding.devModSwitch.visibility = View.GONE

            setTextViewAndProgressBarVisibility(View.VISIBLE)

            // Without external storage no work is enqueued; the start screen comes back with a
            // toast.
            if (ExternalStorageChecker.isExternalStorageAvailable(thisActivity)) {
                restartWorkManager()
            } else {
                setButtonsYesNoVisibility(View.VISIBLE)
                setTextViewAndProgressBarVisibility(View.INVISIBLE)
                Toast.makeText(
                    thisContext,
                    getString(R.string.launcher_error_access_to_storage_is_forbidden),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            setButtonsYesNoVisibility(View.VISIBLE)
            setTextViewAndProgressBarVisibility(View.INVISIBLE)
            // Asks the view model to emit the size again after the prompt is restored.
            mainActivityViewModel.triggerSizeOfUpdateLiveData()
            Toast.makeText(
                thisContext,
                getString(R.string.fragment_main_no_internet_short),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * buttonRepeat carries the "yes, download" or "yes, check" label, set by the resource-check
     * observer; both start the same download path.
     */
    private fun onClickDownloadButton() = binding.buttonRepeat.setOnClickListenerWithAnimAndDelay {
        tryStartDownload()
    }

    private fun onClickDevModSwitch() = with(binding.devModSwitch) {
        // The switch starts from the view model's stored mode, and each toggle is written back,
        // where restartWorkManager reads it to turn resource checking off.
        isChecked = mainActivityViewModel.isDevModUpdateManager()
        setOnCheckedChangeListener { _, isDevMod ->
            mainActivityViewModel.setIsDevModUpdateManager(isDevMod)
        }
    }

    /**
     * Cancelling on the prompt ends the whole process, not just this screen.
     */
    private fun onClickCancelButton() = binding.buttonCancel.setOnClickListenerWithAnimAndDelay {
        closeApplication()
    }
}
