/*
 * Serializable note revision listing; a missing revisions field decodes as an empty list.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RevisionListDto(
    val noteId: String,
    val currentSequence: Int,
    val revisions: List<RevisionDto> = emptyList(),
)
