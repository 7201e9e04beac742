package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent type reads as "FRIEND" and absent since as 0.
 */
@Serializable
data class FriendDto(
    val userId: String,
    val displayName: String,
    // The relationship connecting the viewer to this person.
    // Empty on payloads without a relationship field.
    val relationshipId: String = "",
    val relationshipType: String = "FRIEND",
    val since: Long = 0L,
)
