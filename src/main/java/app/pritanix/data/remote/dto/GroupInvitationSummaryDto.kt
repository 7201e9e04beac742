/*
 * Serializable group invitation summary: invitationId, expiresAt and active must be present when
 * decoding, while the other fields fall back to their defaults if absent.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupInvitationSummaryDto(
    val invitationId: String,
    val expiresAt: Long,
    val revokedAt: Long? = null,
    val createdAt: Long = 0,
    val acceptanceCount: Int = 0,
    val active: Boolean,
    val url: String? = null
)
