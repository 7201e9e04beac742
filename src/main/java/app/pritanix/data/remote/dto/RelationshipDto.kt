/*
 * Serializable record of one relationship: its id, type string, creation time and peer summary.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RelationshipDto(
    val relationshipId: String,
    val type: String,
    val createdAt: Long,
    val peer: UserSummaryDto,
)
