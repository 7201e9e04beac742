/*
 * Serializable user id and display name pair; decoding fails if either field is missing.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminAuditPersonDto(
    val userId: String,
    val displayName: String,
)
