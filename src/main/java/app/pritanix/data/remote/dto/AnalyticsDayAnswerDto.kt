/*
 * Serializable record for one day; absent fields decode to the given defaults.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AnalyticsDayAnswerDto(
    val day: String,
    val ignored: Int = 0,
    val stored: Boolean = true,
)
