/*
 * Serializable partner request; only otherDisplayName may be absent, and then decodes as empty.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PartnerRequestDto(
    val requestId: String,
    val direction: String,
    val status: String,
    val otherUserId: String,
    val otherDisplayName: String = "",
)
