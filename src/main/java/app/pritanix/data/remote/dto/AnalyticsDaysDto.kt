/*
 * Serializable batch of daily analytics entries tagged with schema, platform, app and OS versions.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsDaysDto(
    val schemaVersion: Int,
    val platform: String,
    val appVersion: String,
    val osVersion: String,
    val days: List<AnalyticsDayDto>
)
