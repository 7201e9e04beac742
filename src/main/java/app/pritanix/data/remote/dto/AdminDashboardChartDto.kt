/*
 * Describes one admin dashboard chart as decoded by kotlinx.serialization.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only kind is required; missing keys decode to null or empty lists, and values stays raw JSON
 * with no fixed shape.
 */
@Serializable
data class AdminDashboardChartDto(
    val kind: String,
    val labelKind: String? = null,
    val labelUnit: String? = null,
    val labels: List<String> = emptyList(),
    val series: List<AdminDashboardSeriesDto> = emptyList(),
    val values: JsonElement? = null,
    val rows: List<AdminCohortDto> = emptyList(),
    val steps: List<AdminFunnelStepDto> = emptyList(),
)
