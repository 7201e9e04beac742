package app.pritanix.feature.canvas

import app.pritanix.core.ui.UiText
import app.pritanix.domain.note.GifKind

/**
 * UI state of a note's revision history, its replay and its GIF export.
 */
data class NoteHistoryUiState(
    /** The revision whose replay is open or loading, null when none. */
    val replayRevision: String? = null,

    val replay: HistoryReplay? = null,

    val replayLoading: Boolean = false,

    /** Loading the replay failed. */
    val replayFailed: Boolean = false,

    /** Newest first. */
    val entries: List<RevisionEntry> = emptyList(),

    val loading: Boolean = true,

    val error: UiText? = null,

    /** The viewer's user id, to tell their own revisions from the others'. */
    val myUserId: String? = null,

    val noteCreatorUserId: String? = null,

    /** A remove in flight. */
    val removing: Boolean = false,

    /** True once the note was removed. */
    val noteDeleted: Boolean = false,

    val artist: Boolean = false,

    val choosingGif: Boolean = false,

    val gifKindChosen: GifKind? = null,

    val gifDestination: GifDestination? = null,

    /** The kind of GIF being rendered, null when none is. */
    val makingGif: GifKind? = null,

    val gifProgress: Float = 0f,

    val gifFailed: GifKind? = null,

    val gifReady: String? = null,

    val showingArtistGif: Boolean = false,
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
