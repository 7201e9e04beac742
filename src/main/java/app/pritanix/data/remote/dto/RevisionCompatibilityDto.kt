/*
 * Serializable record pairing a conversation ID with its minimum revision format version number.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RevisionCompatibilityDto(
    val conversationId: String,
    val minimumRevisionFormatVersion: Int
)
