package app.pritanix.settings

import kotlinx.coroutines.CoroutineScope

internal class AdminLogTabLambda3(
    private val model: AdminAnalyticsViewModel,
    private val classId: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Class id 0 calls showLog on every run. The guard below stops reruns from starting an
        // overlapping analytics load.
        when (classId.toInt()) {
            0 -> model.showLog()
            // Loads analytics only when none are shown and no load is running.
            else -> if ((model._analytics.value).dashboards == null &&
                model.loading == null
            ) {
                model.loadAnalytics()
            }
        }
    }
}
