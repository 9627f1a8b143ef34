package com.norvavex.bronline.analytics

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Storage of the TikTok click id for billing analytics.
 */
@Singleton
class AnalyticsTtclidStorageProvider @Inject constructor()
