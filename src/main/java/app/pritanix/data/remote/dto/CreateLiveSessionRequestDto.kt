/*
 * Serializable request body for starting a live session; the note ID and expiry may both be left
 * null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateLiveSessionRequestDto(
    val noteId: String? = null,
    val expiresInSeconds: Int? = null,
)
