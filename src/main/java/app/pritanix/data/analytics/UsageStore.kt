package app.pritanix.data.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The older on-disk shape of a usage day, kept only to read and import
 * JSON documents written in that form.
 */
@Serializable
@SerialName("app.pritanix.data.analytics.UsageStore.Legacy")
data class Legacy(
    val day: String,
    val counters: Map<String, Long> = emptyMap(),
    val gauges: Map<String, Long> = emptyMap(),
    val histograms: Map<String, List<Long>> = emptyMap(),
)
