/*
 * Serializable day record with three string-keyed maps: two of Long values, one of Long lists.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsDayDto(
    val day: String,
    val counters: Map<String, Long>,
    val gauges: Map<String, Long>,
    val histograms: Map<String, List<Long>>,
)
