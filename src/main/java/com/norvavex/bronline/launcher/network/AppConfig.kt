package com.norvavex.bronline.launcher.network

import com.google.gson.annotations.SerializedName
import com.norvavex.bronline.game.core.FeatureFlagFlavorValue

/**
 * The app config served by the CDN. Each value is given per store flavor; a value the config
 * leaves out keeps its default.
 */
data class AppConfig(
    @SerializedName("downloadSizeWithoutConfirm")
    val downloadSizeWithoutConfirm: FeatureFlagFlavorValue<Long> = FeatureFlagFlavorValue(50L * 1024 * 1024),
    @SerializedName("downloadSpeedLimit")
    val downloadSpeedLimit: FeatureFlagFlavorValue<Int> = FeatureFlagFlavorValue(0),
    @SerializedName("downloadTimeout")
    val downloadTimeout: FeatureFlagFlavorValue<Int> = FeatureFlagFlavorValue(20 * 60 * 1000),
    @SerializedName("connectionTimeout")
    val connectionTimeout: FeatureFlagFlavorValue<Int> = FeatureFlagFlavorValue(15 * 1000),
    @SerializedName("isEnabledRecovery")
    val isEnabledRecovery: FeatureFlagFlavorValue<Boolean> = FeatureFlagFlavorValue(false),
    @SerializedName("isEnabledCheckResources")
    val isEnabledCheckResources: FeatureFlagFlavorValue<Boolean> = FeatureFlagFlavorValue(false),
    @SerializedName("isEnabledSendingOfCDNMetric")
    val isEnabledSendingOfCDNMetric: FeatureFlagFlavorValue<Boolean> = FeatureFlagFlavorValue(false),
    @SerializedName("fileRules")
    val fileRules: FeatureFlagFlavorValue<String> = FeatureFlagFlavorValue(""),
    @SerializedName("additionDownloadPatchData")
    val additionDownloadPatchData: FeatureFlagFlavorValue<String> = FeatureFlagFlavorValue(""),
)
