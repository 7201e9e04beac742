package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One entry of the admin audit feed.
 */
@Serializable
data class AdminAuditEntryDto(
    val id: String,
    val action: String,
    val at: Long,
    val actor: AdminAuditPersonDto,
    /** The person or group acted upon, when present. */
    val target: AdminAuditPersonDto? = null,
    val expiresAt: Long? = null,
)
