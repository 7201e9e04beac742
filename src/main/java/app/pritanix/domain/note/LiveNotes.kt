package app.pritanix.domain.note

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Each hold that succeeds is paired with one release for the same conversation. release decides
 * whether to end the live session and whether to wait.
 */
interface LiveNotes {
    /** Records a live session that has started. */
    fun started(note: LiveNote)

    /** Live sessions that have ended. */
    val ended: Flow<String>

    /** Who is currently drawing, per note. */
    val drawing: StateFlow<Map<String, Set<String>>>

    /** Holds the live connection for [conversationId]. */
    suspend fun hold(conversationId: String): app.pritanix.domain.error.AppResult<Unit>

    /** Starts a Live Note in this conversation. */
    suspend fun start(noteId: String, conversationId: String, backgroundColor: Int?): app.pritanix.domain.error.AppResult<Unit>

    /** Ends a Live Note. */
    fun end(noteId: String, conversationId: String)

    /** Releases a hold taken by [hold]. */
    fun release(conversationId: String, endLive: Boolean, immediately: Boolean)
}
