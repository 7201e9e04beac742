/*
 * Serializable data class holding one required role string, with no default.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMemberRoleRequestDto(
    val role: String,
)
