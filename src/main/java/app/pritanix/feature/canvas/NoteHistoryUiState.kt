package app.pritanix.feature.canvas

import app.pritanix.core.ui.UiText
import app.pritanix.domain.note.GifKind

/**
 * UI state of a note's revision history, its replay and its GIF export.
 */
data class NoteHistoryUiState(
    /** The revision whose replay is open or loading, null when none. */
    val replayRevision: String?,

    val replay: HistoryReplay?,

    val replayLoading: Boolean,

    /** Loading the replay failed. */
    val replayFailed: Boolean,

    /** Newest first. */
    val entries: List<RevisionEntry>,

    val loading: Boolean,

    val error: UiText?,

    /** The viewer's user id, to tell their own revisions from the others'. */
    val myUserId: String?,

    val noteCreatorUserId: String?,

    /** A remove in flight. */
    val removing: Boolean,

    /** True once the note was removed. */
    val noteDeleted: Boolean,

    val artist: Boolean,

    val choosingGif: Boolean,

    val gifKindChosen: GifKind?,

    val gifDestination: GifDestination?,

    /** The kind of GIF being rendered, null when none is. */
    val makingGif: GifKind?,

    val gifProgress: Float,

    val gifFailed: GifKind?,

    val gifReady: String?,

    val showingArtistGif: Boolean,
) {
    /**
     * Whether the newest revision may be removed: it must be the viewer's own with no other
     * participants, and not the only revision unless the viewer created the note.
     */
    val canRemoveNewest: Boolean
        get() {
            // Entries are newest first, so an empty list means nothing to remove.
            val newest = entries.firstOrNull() ?: return false
            val me = myUserId ?: return false
            // Unknown participants count as a refusal, since the other-user check below cannot be
            // made.
            val participants = newest.participants ?: return false
            if (!newest.isMine) return false
            if (participants.any { it.userId != me }) return false
            // A single revision can only be removed by the note's creator; with one entry and
            // another creator this is false, while two or more entries need no creator check.
            return entries.size > 1 || noteCreatorUserId == me
        }
}
