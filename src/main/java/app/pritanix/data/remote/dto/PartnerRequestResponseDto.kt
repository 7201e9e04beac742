/*
 * Serializable outcome of a partner request; decoding needs status and otherUserId, while absent
 * fields fall back to empty, false or null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PartnerRequestResponseDto(
    val status: String,
    val requestId: String? = null,
    val otherUserId: String,
    val otherDisplayName: String = "",
    val alreadyPartners: Boolean = false,
    val relationshipId: String? = null,
)
