package app.pritanix.core.ui.nibi

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.ImageBitmap
import java.util.concurrent.atomic.AtomicLong

/**
 * Holds the single opening handoff session: the picture of a note card, the window it starts
 * from, the window it travels to and the progress between the two.
 */
object OpeningPicture {

    /**
     * One handoff: the picture moves from [sourceWindow] toward [destinationWindow]; [currentWindow]
     * and [progress] describe where it is now. [committed] marks a handoff that settles at the
     * destination, [returning] one that travels back; [settleSourceWindow] and
     * [returnSourceWindow] record the window each of those started from.
     */
    data class Handoff(
        val id: Long,
        val noteId: String,
        val image: ImageBitmap?,
        val sourceWindow: Rect,
        val currentWindow: Rect,
        val destinationWindow: Rect?,
        val progress: Float,
        val committed: Boolean,
        val returning: Boolean = false,
        val expectedToken: RenderToken? = null,
        val renderToken: RenderToken? = null,
        val settleSourceWindow: Rect? = null,
        val returnSourceWindow: Rect? = null,
        val arrived: Boolean = false,
    ) {
        /** Marks this handoff as arrived at its destination, while it is still the running one. */
        fun onSettled() {
            handoffState?.takeIf { it.id == id }?.let { handoffState = it.copy(arrived = true) }
        }
    }

    /**
     * Two tokens are equal only when every field matches.
     */
    data class RenderToken(
        val transitionId: Long,
        val noteId: String,
        val revisionId: String?,
        val contentGeneration: String,
        val widthPx: Int,
        val heightPx: Int,
        val displayScale: Float,
    )

    /**
     * incrementAndGet makes the first id 1, and each new session gets a larger one.
     */
    val ids = AtomicLong()

    /** Current session; null when no handoff is running. */
    var handoffState by mutableStateOf<Handoff?>(null)

    /**
     * The picture of the last handoff together with its note id; it outlives the session.
     * Null when [begin] was given no picture. Reset by [clear].
     */
    var handed: Pair<String, ImageBitmap>? = null

    /** The picture for [noteId]: the live session's first, else the last handed one. */
    fun peek(noteId: String): ImageBitmap? {
        handoffState?.takeIf { it.noteId == noteId }?.image?.let { return it }
        return handed?.takeIf { it.first == noteId }?.second
    }

    /**
     * Starts a handoff from [sourceWindow], or updates the current window and progress of an
     * open, non-returning handoff of the same note.
     */
    fun begin(
        noteId: String,
        image: ImageBitmap?,
        sourceWindow: Rect,
        currentWindow: Rect,
        progress: Float,
    ) {
        val current = handoffState
        // An open handoff of the same note is updated in place; otherwise a new one starts with a new id.
        val next = if (current != null && current.noteId == noteId && !current.returning) {
            // The update keeps the id, source window, destination, committed flag and tokens; the
            // given source window is ignored. A committed session is updated too; a returning one
            // is replaced.
            current.copy(
                image = image ?: current.image,
                currentWindow = currentWindow,
                progress = progress.coerceIn(0f, 1f),
            )
        } else Handoff(
            id = ids.incrementAndGet(), noteId = noteId, image = image,
            sourceWindow = sourceWindow, currentWindow = currentWindow,
            destinationWindow = null, progress = progress.coerceIn(0f, 1f), committed = false,
        )
        handoffState = next
        // Runs on every begin, even an update: a begin with no picture clears the handed picture
        // while the session itself keeps its earlier image.
        handed = image?.let { noteId to it }
    }

    /**
     * Sets the destination window of the session for [noteId]. The render token is kept only
     * while the window stays the same.
     */
    fun setDestination(noteId: String, window: Rect?) {
        val current = handoffState ?: return
        if (current.noteId != noteId) return
        // Rect compares by value, so resetting the same window keeps the token while any change
        // drops it.
        handoffState = current.copy(
            destinationWindow = window,
            renderToken = if (current.destinationWindow == window) current.renderToken else null,
        )
    }

    /**
     * Turns the session back toward its source. A null [noteId] cancels any session, otherwise
     * only the one of that note. The return starts from the settle origin if there is one, else
     * from the interpolated current position.
     */
    fun cancel(noteId: String?) {
        val current = handoffState ?: return
        if (noteId != null && current.noteId != noteId) return
        // A cancel after a commit starts back from where the settle began; otherwise it starts
        // from the blended position, e.g. left 0 to 100 at progress 0.25 gives left 25. With no
        // destination the blend stays at the current window.
        handoffState = current.copy(
            committed = false,
            returning = true,
            returnSourceWindow = current.settleSourceWindow ?: lerp(
                current.currentWindow,
                current.destinationWindow ?: current.currentWindow,
                current.progress,
            ),
        )
    }

    /** Drops the handed picture if it belongs to [noteId]. */
    fun clear(noteId: String) {
        // Leaves the running session untouched.
        if (handed?.first == noteId) handed = null
    }

    /** Lets the session for [noteId] settle at its destination from the interpolated current position. */
    fun commit(noteId: String) {
        val current = handoffState ?: return
        if (current.noteId != noteId) return
        // Commit clears a pending return, and each commit recomputes the settle origin from the
        // present progress.
        handoffState = current.copy(
            committed = true,
            returning = false,
            settleSourceWindow = lerp(
                current.currentWindow,
                current.destinationWindow ?: current.currentWindow,
                current.progress,
            ),
            returnSourceWindow = null,
        )
    }
}
