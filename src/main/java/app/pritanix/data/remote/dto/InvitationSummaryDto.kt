/*
 * Holds one invitation's summary for kotlinx.serialization; revokedAt and url default to null when
 * the payload omits them.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class InvitationSummaryDto(
    val invitationId: String,
    val relationshipType: String,
    val expiresAt: Long,
    val revokedAt: Long? = null,
    val createdAt: Long,
    val acceptanceCount: Int,
    val active: Boolean,
    val url: String? = null,
)
