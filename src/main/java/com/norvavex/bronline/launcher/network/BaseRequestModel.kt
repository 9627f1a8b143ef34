/*
 * Holds the configuration a network response delivers as JSON: a region, primary and backup CDN
 * addresses, primary and backup API credentials, payment verification URLs, registration and
 * character service addresses, and community and policy links, all as mutable strings.
 */
package com.norvavex.bronline.launcher.network

import com.norvavex.bronline.game.core.extension.empty
import com.google.gson.annotations.SerializedName

data class BaseRequestModel(
    @SerializedName("region") var region: String = String.empty(),
    @SerializedName("cdnUrl") var cdnUrl: String = String.empty(),
    @SerializedName("cdnBackupUrl") var cdnBackupUrl: String = String.empty(),
    @SerializedName("apiUsername") var apiUsername: String = String.empty(),
    @SerializedName("apiBackupUsername") var apiBackupUsername: String = String.empty(),
    @SerializedName("apiPassword") var apiPassword: String = String.empty(),
    @SerializedName("apiBackupPassword") var apiBackupPassword: String = String.empty(),
    @SerializedName("donateUrl") var donateUrl: String = String.empty(),
    @SerializedName("paymentMarketVerificationUrl") var paymentMarketVerificationUrl: String = String.empty(),
    @SerializedName("paymentRustoreVerificationUrl") var paymentRustoreVerificationUrl: String = String.empty(),
    @SerializedName("registrationSite") var registrationSite: String = String.empty(),
    @SerializedName("registrationService") var registrationService: String = String.empty(),
    @SerializedName("characterService") var characterService: String = String.empty(),
    @SerializedName("telegramUrl") var telegramUrl: String = String.empty(),
    @SerializedName("telegramBotUrl") var telegramBotUrl: String = String.empty(),
    @SerializedName("vkUrl") var vkUrl: String = String.empty(),
    @SerializedName("discordUrl") var discordUrl: String = String.empty(),
    @SerializedName("policyUrl") var policyUrl: String = String.empty(),
    @SerializedName("offerUrl") var offerUrl: String = String.empty(),
    @SerializedName("dataPolicyUrl") var dataPolicyUrl: String = String.empty()
)
