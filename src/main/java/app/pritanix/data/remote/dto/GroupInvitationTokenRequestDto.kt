/*
 * Serializable wrapper holding one required token string.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupInvitationTokenRequestDto(
    val token: String
)
