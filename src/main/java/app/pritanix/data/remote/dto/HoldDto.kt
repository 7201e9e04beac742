/*
 * Serializable pair of a note ID and an expiresAt Long; both are required when decoding.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class HoldDto(
    val noteId: String,
    val expiresAt: Long,
)
