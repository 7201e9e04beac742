/*
 * Groups one note with its preview, contributors, comment count and posting, failure, newness,
 * selection and deletion flags into one immutable value for a card.
 */
package app.pritanix.feature.conversations

import app.pritanix.domain.note.Note

internal data class NoteCardState(
    val note: Note,
    val preview: NotePreview?,
    val inProgress: InProgress?,
    val posting: Boolean,
    val failed: Boolean,
    val isNew: Boolean,
    val contributors: List<Contributor>,
    val selecting: Boolean,
    val selected: Boolean,
    val deleting: Boolean,
    val commentCount: Int,
)
