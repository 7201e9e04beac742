/*
 * Serializable short user record; hasPartner decodes as false when the field is absent.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserSummaryDto(
    val userId: String,
    val displayName: String,
    val hasPartner: Boolean = false,
)
