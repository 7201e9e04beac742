package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body for adding the user with [userId] to a group.
 */
@Serializable
data class AddGroupMemberRequestDto(val userId: String)
