/*
 * Serializable page of audit entries; nextCursor becomes null when the decoded JSON omits it.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdminAuditPageDto(
    val entries: List<AdminAuditEntryDto>,
    val nextCursor: String? = null,
)
