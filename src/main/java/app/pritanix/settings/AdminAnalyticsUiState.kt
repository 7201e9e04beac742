/*
 * Immutable snapshot of the analytics screen: the chosen period and platform, the loaded
 * dashboards, and the request flags.
 */
package app.pritanix.settings

import app.pritanix.domain.admin.AdminDashboards
import app.pritanix.domain.admin.AnalyticsPlatform

data class AdminAnalyticsUiState(val days: Int, val platform: AnalyticsPlatform, val dashboards: AdminDashboards?, val loading: Boolean, val failed: Boolean)
