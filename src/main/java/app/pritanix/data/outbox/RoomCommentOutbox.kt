package app.pritanix.data.outbox

import androidx.room.withTransaction
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CommentInputDto
import app.pritanix.data.remote.dto.PostCommentsRequestDto
import app.pritanix.data.repository.toDomain
import app.pritanix.data.repository.toDomainError
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.isAuthenticationFailure
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Sends locally stored comments to the server, batched per note and per room.
 *
 * The network call runs outside the database transaction; rows are only marked saved once the
 * server lists them as accepted.
 */
@Singleton
class RoomCommentOutbox @Inject constructor(
    private val dao: NoteCommentDao,
    private val notes: NoteCacheDao,
    private val api: ControlPlaneApi,
    private val database: NibiDatabase,
) {
    /** The comments captured under the pending revision [pendingId]. */
    suspend fun captured(pendingId: String) = dao.captured(pendingId).map { it.toDomain() }

    /** The revision was sent without its comments: they go back to the queue. */
    suspend fun release(pendingId: String) {
        dao.release(pendingId)
    }

    /** The revision went out: the accepted comments are saved, the rest go back to LIVE. */
    suspend fun markAccepted(pendingId: String, noteId: String, acceptedCommentIds: List<String>) {
        database.withTransaction {
            dao.markSaved(noteId, acceptedCommentIds)
            dao.settleSaved(pendingId)
        }
    }

    suspend fun sendQueued(): CommentSendOutcome {
        val pending = dao.captured()
        if (pending.isEmpty()) return CommentSendOutcome.NOTHING_TO_DO
        // Every batch is attempted; these only decide the overall outcome at the end.
        var retry = false
        var waiting = false
        for ((noteId, comments) in pending.groupBy { it.noteId }) {
            // Comments whose note is not cached, or has no conversation yet, are skipped without
            // any state change and do not affect the outcome.
            val note = notes.findNote(noteId) ?: continue
            val conversation = note.conversationId ?: continue
            // Each request carries a single room, so comments are grouped by the room they belong to.
            for ((room, inRoom) in comments.groupBy { it.roomId }) {
                // Comments are sent in batches of at most MAX_BATCH.
                for (batch in inRoom.chunked(MAX_BATCH)) {
                    when (post(conversation, noteId, room, batch)) {
                        Sent.OK -> Unit
                        Sent.RETRY -> retry = true
                        Sent.WAITING -> waiting = true
                        Sent.BLOCKED -> Unit
                    }
                }
            }
        }
        // WAITING wins over RETRY when both occurred. BLOCKED batches count like OK, so a run with
        // only blocked failures still reports DRAINED.
        return when {
            waiting -> CommentSendOutcome.WAITING
            retry -> CommentSendOutcome.RETRY
            else -> CommentSendOutcome.DRAINED
        }
    }

    private enum class Sent { OK, RETRY, WAITING, BLOCKED }

    private suspend fun post(
        conversation: String,
        noteId: String,
        room: String?,
        comments: List<NoteCommentEntity>,
    ): Sent {
        val ids = comments.map { it.commentId }
        return try {
            val response = api.postComments(
                conversationId = conversation,
                noteId = noteId,
                request = PostCommentsRequestDto(
                    comments = comments.map {
                        CommentInputDto(
                            commentId = it.commentId,
                            body = it.body,
                            clientCreatedAt = it.clientCreatedAt,
                            authorUserId = it.authorUserId.takeIf { _ -> room != null },
                            authorDeviceId = it.authorDeviceId.takeIf { _ -> room != null },
                        )
                    },
                    roomId = room,
                ),
            )
            // The saved marks, sequences and state changes commit together. A failure inside the
            // transaction is caught below and classified like a network error.
            database.withTransaction {
                // Only ids that were part of this batch are marked saved; each returned comment
                // then gets its server sequence stored.
                dao.markSaved(noteId, response.acceptedCommentIds.filter { it in ids })
                response.comments.forEach { dao.canonicalFor(it.sequence, noteId, it.commentId) }
                // Comments the server did not accept get their state updated.
                val unaccepted = ids - response.acceptedCommentIds.toSet()
                if (unaccepted.isNotEmpty()) {
                    dao.setState(noteId, unaccepted)
                }
            }
            Sent.OK
        } catch (cause: CancellationException) {
            // Cancellation is rethrown before the catch-all so a cancelled send propagates instead
            // of being classified as RETRY or BLOCKED.
            throw cause
        } catch (cause: Throwable) {
            classify(noteId, ids, cause.toDomainError())
        }
    }

    /**
     * Order matters: the 409 NOTE_NOT_POSTED, 408 and 429 cases must stay above the 400..499
     * branch, or those batches would be blocked instead of retried.
     */
    private suspend fun classify(noteId: String, ids: List<String>, error: DomainError): Sent = when {
        error is DomainError.Offline -> Sent.RETRY
        isAuthenticationFailure(error) -> Sent.WAITING
        error is DomainError.Service && error.status == 409 && error.code == NOTE_NOT_POSTED -> Sent.RETRY
        error is DomainError.Service && error.status == 408 -> Sent.RETRY
        error is DomainError.Service && error.status == 429 -> Sent.RETRY
        error is DomainError.Service && error.status >= 500 -> Sent.RETRY
        // Other client errors and malformed payloads are not retried.
        error is DomainError.Service && error.status in 400..499 -> {
            // The whole batch gets its state changed, not just one comment.
            dao.setState(noteId, ids)
            Sent.BLOCKED
        }
        error is DomainError.Malformed -> {
            dao.setState(noteId, ids)
            Sent.BLOCKED
        }
        else -> Sent.RETRY
    }

    private companion object {
        /**
         * For example, 250 comments in one room go out as batches of 100, 100 and 50.
         */
        const val MAX_BATCH = 100
        const val NOTE_NOT_POSTED = "NOTE_NOT_POSTED"
    }
}
