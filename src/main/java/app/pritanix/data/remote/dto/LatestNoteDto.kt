/*
 * Serializable note summary; when the input has no comments field, it decodes as null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LatestNoteDto(
    val noteId: String,
    val revisionId: String,
    val updatedAt: Long,
    val comments: CommentSummaryDto? = null,
)
