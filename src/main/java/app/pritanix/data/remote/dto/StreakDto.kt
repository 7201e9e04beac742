/*
 * Serializable streak snapshot with a required state and day count; the three optional fields fall
 * back to null when absent from decoded input.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StreakDto(
    val state: String,
    val days: Int,
    val endsAt: Long? = null,
    val yourTurn: Boolean? = null,
    val repairableUntil: Long? = null,
)
