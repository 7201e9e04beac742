/*
 * Holds a note's ids, background settings, revision sequence, timestamps and optional live-state
 * and comment summaries as a kotlinx-serializable data class.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Properties without defaults must be present when decoding, or decoding fails, while absent
 * defaulted ones take their default values.
 */
@Serializable
data class NoteDto(
    val noteId: String,
    val conversationId: String,
    val creatorUserId: String,
    val backgroundMediaId: String? = null,
    val backgroundIsPaper: Boolean = false,
    val backgroundColor: Int? = null,
    val currentRevisionId: String? = null,
    val currentSequence: Int,
    val createdAt: Long,
    val updatedAt: Long,
    val live: LiveNoteStateDto? = null,
    val comments: CommentSummaryDto? = null,
)
