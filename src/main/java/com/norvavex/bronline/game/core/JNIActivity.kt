package com.norvavex.bronline.game.core

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.firebase.installations.FirebaseInstallations
import com.norvavex.bronline.analytics.AnalyticEngineComposite
import com.norvavex.bronline.game.GUIManager
import com.norvavex.bronline.game.core.keyboardHelper.SoftwareKeyboardHelper
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.viewmodel.JNIActivityViewModel
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.viewmodel.AuthViewModel
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import com.norvavex.bronline.launcher.viewmodel.MainViewModelFactory
import com.norvavex.bronline.launcher.viewmodel.checkAppVersionWithMarket
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject

/**
 * The game's only activity: the engine's GL view with the GUI fragments and the keyboard field
 * above it.
 */
class JNIActivity : FragmentActivity() {

    @Inject
    lateinit var jniActivityViewModelFactory: MainViewModelFactory<JNIActivityViewModel>

    @Inject
    lateinit var authVMFactory: MainViewModelFactory<AuthViewModel>

    @Inject
    lateinit var preferences: PreferencesRepository

    @Inject
    lateinit var analyticEngineComposite: AnalyticEngineComposite

    @Inject
    lateinit var mainActivityViewModelFactory: MainViewModelFactory<MainActivityViewModel>

    var firebaseInstallationId: String? = null

    lateinit var glSurfaceView: JNIGLSurfaceView
        private set
    lateinit var guiContainer: FrameLayout
        private set
    lateinit var keyboardHelper: SoftwareKeyboardHelper
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        App.appComponent().inject(this)
        super.onCreate(savedInstanceState)
        instance = this

        ViewModelProvider(this, jniActivityViewModelFactory)[JNIActivityViewModel::class.java]
        ViewModelProvider(this, authVMFactory)[AuthViewModel::class.java]
        val mainActivityViewModel =
            ViewModelProvider(this, mainActivityViewModelFactory)[MainActivityViewModel::class.java]

        mainActivityViewModel.marketUpdateLauncher =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result.resultCode != Activity.RESULT_OK) {
                    crashlyticsLog("Market update flow ended with result ${result.resultCode}")
                }
            }
        lifecycleScope.launch { mainActivityViewModel.checkAppVersionWithMarket(this@JNIActivity) }

        FirebaseInstallations.getInstance().id.addOnSuccessListener { firebaseInstallationId = it }

        val root = FrameLayout(this)
        glSurfaceView = JNIGLSurfaceView(this, mainActivityViewModel)
        guiContainer = FrameLayout(this).apply { id = View.generateViewId() }
        root.addView(glSurfaceView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        root.addView(guiContainer, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        keyboardHelper = SoftwareKeyboardHelper(root)
        setContentView(root)

        analyticEngineComposite.reportAppOpen(this, intent.data)

        GUIManager.getInstance().showGUI(86, JSONObject())
    }

    override fun onPause() {
        super.onPause()
        glSurfaceView.onPause()
        analyticEngineComposite.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()
        glSurfaceView.onResume()
        analyticEngineComposite.resumeSession(this)
    }

    companion object {
        private lateinit var instance: JNIActivity

        @JvmStatic
        fun getContext(): JNIActivity = instance

        /** Hides the status and navigation bars; a swipe shows them for a while. */
        @JvmStatic
        fun hideSystemUI(window: Window?, view: View) {
            window ?: return
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, view).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }
}
