/*
 * Builds the Retrofit services that fetch app_config.json from the CDN. init reads
 * assets/settings.json into settings and creates a primary and a backup service, each with its own
 * address and Basic credentials. It must run before either service is used; App.onCreate calls it.
 * A service left null means the settings name no URL for it.
 */
package com.norvavex.bronline.launcher.network

import android.content.Context
import com.google.gson.Gson
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import java.util.concurrent.TimeUnit

interface ApiService {
    @GET("app_config.json")
    suspend fun getRawAppConfig(): Response<ResponseBody>
}

/**
 * The CDN services, set up from assets/settings.json.
 */
object NetworkProvider {
    const val SETTINGS_FILE = "settings.json"

    var settings = BaseRequestModel()
        private set
    var apiService: ApiService? = null
        private set
    var apiBackupService: ApiService? = null
        private set

    fun init(context: Context) {
        // A missing or unreadable asset throws here and fails init.
        settings = context.assets.open(SETTINGS_FILE).reader().use {
            Gson().fromJson(it, BaseRequestModel::class.java)
        }
        apiService = createService(settings.cdnUrl, settings.apiUsername, settings.apiPassword)
        apiBackupService = createService(settings.cdnBackupUrl, settings.apiBackupUsername, settings.apiBackupPassword)
    }

    /** Null when the settings name no URL for the service. */
    private fun createService(baseUrl: String, username: String, password: String): ApiService? {
        if (baseUrl.isEmpty()) return null
        val credentials = Credentials.basic(username, password)
        // Every request from this client carries the Authorization header; a connection waits at
        // most 10 s and a read at most 15 s.
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
            }
            .build()
        // Retrofit requires the base URL to end in "/"; otherwise baseUrl throws.
        return Retrofit.Builder().baseUrl(baseUrl).client(client).build().create(ApiService::class.java)
    }
}
