/*
 * The app's Dagger singleton graph. It injects the game activity, the update screen and the update
 * worker, and exposes the Helpshift manager and the two download-event holders. App builds it
 * once, binding the application as both App and Application. Because the holders are singletons,
 * the worker and the screen share one instance of each.
 */
package com.norvavex.bronline.launcher.di

import android.app.Application
import com.norvavex.bronline.analytics.di.AnalyticsModule
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData
import com.norvavex.bronline.launcher.data.UpdateManagerErrorCallbackData
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AnalyticsModule::class, BillingModule::class, HelpshiftModule::class])
interface AppComponent {
    fun inject(activity: JNIActivity)
    fun inject(fragment: UpdateManagerFragment)
    fun inject(worker: UpdateManagerWorker)

    fun helpshiftManager(): HelpshiftManager
    fun updateManagerCallbackData(): UpdateManagerCallbackData
    fun updateManagerErrorCallbackData(): UpdateManagerErrorCallbackData

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance app: App, @BindsInstance application: Application): AppComponent
    }
}
