/*
 * Application entry point that sets up process-wide state before any screen runs. It keeps a
 * static instance, loads the native game library, builds the Dagger graph, initialises Firebase
 * and the CDN services, and serves WorkManager's configuration. Other code reaches the graph
 * through appComponent().
 */
package com.norvavex.bronline.launcher

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.norvavex.bronline.launcher.di.AppComponent
import com.norvavex.bronline.launcher.di.DaggerAppComponent
import com.norvavex.bronline.launcher.network.NetworkProvider

class App : Application(), Configuration.Provider {

    private lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        // Set first, so getInstance works for anything the following steps call.
        instance = this
        // Loaded before anything can call JNILib's native methods.
        System.loadLibrary("game")
        component = DaggerAppComponent.factory().create(this, this)
        FirebaseApp.initializeApp(this)
        NetworkProvider.init(this)
        // Creating the manager installs support.
        component.helpshiftManager()
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    companion object {
        private var instance: App? = null

        @JvmStatic
        fun getInstance(): App? = instance

        @JvmStatic
        fun appComponent(): AppComponent = instance!!.component
    }
}
