package app.pritanix.domain.note

import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Each hold that succeeds is paired with one release for the same note. release tells whether the
 * note is being posted or discarded.
 */
interface LiveNotes {
    /** Records a live note that has started. */
    fun started(note: LiveNote)

    /** Ids of live notes that have ended. */
    val ended: Flow<String>

    /** The live notes being drawn, per conversation. */
    val drawing: StateFlow<Map<String, List<LiveNote>>>

    /** Holds the live-note lease for [noteId]. */
    suspend fun hold(noteId: String): AppResult<Unit>

    /** Starts a Live Note in this conversation. */
    suspend fun start(conversationId: String, backgroundMediaId: String?, backgroundColor: Int?): AppResult<Note>

    /** Ends a Live Note. */
    fun end(conversationId: String, noteId: String)

    /** Releases a hold taken by [hold]. */
    fun release(noteId: String, posting: Boolean, discarded: Boolean)
}
