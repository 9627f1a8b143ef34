/*
 * Reports whether the device is online and which transport it uses, and keeps at most one
 * default-network callback for the update screen. registerWithCallbacks always drops the previous
 * callback first, so registering twice never leaves two active. unregister must be called when the
 * screen goes away.
 */
package com.norvavex.bronline.launcher.update

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.norvavex.bronline.launcher.App

/**
 * Connectivity state and one registered callback for the update screen.
 */
object NetworkConnectionChecker {
    /**
     * The manager is kept with the callback, because the same manager must unregister it.
     */
    private var registered: Pair<ConnectivityManager, ConnectivityManager.NetworkCallback>? = null

    private fun connectivityManager(context: Context?): ConnectivityManager? =
        context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    @Suppress("DEPRECATION")
    fun isInternetAvailable(): Boolean =
        connectivityManager(App.getInstance())?.activeNetworkInfo?.isConnected == true

    fun registerWithCallbacks(context: Context, onLost: () -> Unit, onAvailable: () -> Unit) {
        unregister()
        // Without a manager nothing is registered, but the earlier callback has already been
        // removed.
        val manager = connectivityManager(context) ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            // The system calls these on its own connectivity thread, not the main thread.
            override fun onAvailable(network: Network) = onAvailable()
            override fun onLost(network: Network) = onLost()
        }
        manager.registerDefaultNetworkCallback(callback)
        registered = manager to callback
    }

    fun unregister() {
        registered?.let { (manager, callback) -> manager.unregisterNetworkCallback(callback) }
        registered = null
    }

    /** "WIFI", "CELLULAR", "ETHERNET" or "OTHER" for the active network, "NONE" without one. */
    fun getNetworkType(context: Context?): String {
        val manager = connectivityManager(context) ?: return "NONE"
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
        return when {
            // A device on Wi-Fi and cellular at once reports "WIFI", because the first matching
            // check wins.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "OTHER"
        }
    }
}
