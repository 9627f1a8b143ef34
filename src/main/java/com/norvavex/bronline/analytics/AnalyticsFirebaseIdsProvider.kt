package com.norvavex.bronline.analytics

import com.google.firebase.installations.FirebaseInstallations
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import kotlinx.coroutines.tasks.await
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AnalyticsFirebaseIdsProvider @Inject constructor() {

    /** The Firebase installation id, or null when it can't be had. */
    suspend fun getInstallationIdAsync(): String? = try {
        FirebaseInstallations.getInstance().id.await()
    } catch (e: Exception) {
        crashlyticsRecordNewException("Firebase installation id unavailable: $e")
        null
    }
}
