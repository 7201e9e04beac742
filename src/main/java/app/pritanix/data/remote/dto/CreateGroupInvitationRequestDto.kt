/*
 * Serializable body for creating a group invitation, with an optional expiry in seconds that
 * defaults to null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateGroupInvitationRequestDto(
    val expiresInSeconds: Int? = null
)
