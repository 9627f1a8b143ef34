/*
 * Holds an AnalyticEngineComposite for rate-app events.
 */
package com.norvavex.bronline.game.gui.rateapp.analytics

import com.norvavex.bronline.analytics.AnalyticEngineComposite

class RateAppAnalytics(private val composite: AnalyticEngineComposite)
