/*
 * Serializable invite-cancellation result; `cancelled` reads as false when the JSON omits it.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LiveInviteCancellationDto(
    val inviteId: String,
    val status: String,
    val cancelled: Boolean = false,
)
