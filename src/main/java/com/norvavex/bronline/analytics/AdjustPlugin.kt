package com.norvavex.bronline.analytics

/**
 * Something that has to run once the Adjust SDK is initialised.
 */
interface AdjustPlugin {
    fun onAdjustSdkInitialized()
}
