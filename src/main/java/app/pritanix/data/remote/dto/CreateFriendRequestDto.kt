/*
 * Serializable payload that carries only one user id string.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateFriendRequestDto(
    val userId: String,
)
