/*
 * Serializable wrapper holding a list of per-day analytics answer entries.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsDaysResponseDto(val days: List<AnalyticsDayAnswerDto>)
