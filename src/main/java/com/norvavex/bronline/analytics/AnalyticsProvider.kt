package com.norvavex.bronline.analytics

enum class AnalyticsProvider {
    ADJUST
}
