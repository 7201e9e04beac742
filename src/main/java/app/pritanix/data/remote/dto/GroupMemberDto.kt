/*
 * Holds one group member's id, display name, role and join time, for kotlinx serialization.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupMemberDto(
    val userId: String,
    val displayName: String,
    val role: String,
    val joinedAt: Long,
)
