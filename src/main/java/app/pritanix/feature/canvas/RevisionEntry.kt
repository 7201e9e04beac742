/*
 * Holds one revision with its authorship details; path, author name and participants may each be
 * null.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.note.Revision

data class RevisionEntry(
    val revision: Revision,
    val compositePath: String?,
    val isMine: Boolean,
    val drawnTogether: Boolean,
    val authorName: String?,
    val participants: List<HistoryParticipant>?,
)
