/*
 * Queues a drawing batch as an offline pending revision and exposes queued revisions as flows.
 * enqueueInternal runs on the injected io dispatcher and serializes the batch. In one database
 * transaction it then stores the row, links comments to it and removes the batch's marks from the
 * note's saved draft. Only after that block finishes does it ask the scheduler for a send. Both
 * flows read the pending table through the same DAO that enqueueInternal writes to.
 */
package app.pritanix.data.repository

import androidx.room.withTransaction

import app.pritanix.data.drawing.DraftEnvelopeDto
import app.pritanix.data.drawing.draftJson
import app.pritanix.data.drawing.toDomain
import app.pritanix.data.drawing.toEnvelope
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.dao.PendingRevisionDao
import app.pritanix.data.local.entity.DrawingDraftEntity
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.data.outbox.WorkManagerOutboxScheduler
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.fills
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.order
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.drawing.strokes
import app.pritanix.domain.drawing.styles
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.outbox.PendingRevision

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * A single shared instance holding the pending DAO, send scheduler, io dispatcher, database and
 * comment DAO; the first three are internal, the last two private.
 */
@Singleton
class OutboxRepositoryImpl @Inject constructor(
    internal val dao: PendingRevisionDao,
    internal val scheduler: WorkManagerOutboxScheduler,
    @Named("io") internal val io: CoroutineDispatcher,
    private val database: NibiDatabase,
    private val comments: NoteCommentDao,
) : OutboxRepository {
    /**
     * Queued revisions for every note, with each emitted row list mapped again to domain objects.
     */
    override fun pending(): Flow<List<PendingRevision>> =
        dao.observePending().map { rows -> rows.map { it.toDomain() } }

    /** The note's queued revisions, oldest first, emitted again on each change. */
    fun pendingRevisions(noteId: String): Flow<List<PendingRevision>> =
        dao.observeForNote(noteId).map { rows -> rows.map { it.toDomain() } }

    /**
     * Enqueues one batch offline: persists it and drops the same items from the
     * saved draft in one transaction, then schedules a send. Scheduling is best-effort.
     */
    internal suspend fun enqueueInternal(
        noteId: String,
        currentSequence: Int,
        strokes: List<Stroke>,
        stickers: List<Sticker>,
        fills: List<RegionFill>,
        styles: List<StyleEdit>,
        order: List<EditKind>,
        liveSessionId: String?,
        roomId: String?,
    ): AppResult<PendingRevision> = withContext(io) {
        try {
            // One timestamp serves createdAt, updatedAt and the pruned draft's updatedAt, so all
            // three match.
            val now = System.currentTimeMillis()
            // The random id becomes pendingId and is the key handed to linkPending below.
            val revisionId = UUID.randomUUID().toString()
            // Only this batch is wrapped in a DrawingDraft and encoded with the same envelope
            // format the saved draft uses.
            val envelopeJson = draftJson.encodeToString(
                DraftEnvelopeDto.serializer(),
                toEnvelope(
                    DrawingDraft(
                        pending = strokes,
                        pendingStickers = stickers,
                        pendingFills = fills,
                        pendingStyles = styles,
                        editOrder = order,
                    ),
                ),
            )
            // The row starts with attempts 0, state QUEUED and no failure, and baseSequence keeps
            // the sequence the batch was built against.
            val entity = PendingRevisionEntity(
                pendingId = revisionId,
                noteId = noteId,
                payload = envelopeJson,
                baseSequence = currentSequence,
                attempts = 0,
                state = "QUEUED",
                lastFailure = null,
                liveSessionId = liveSessionId,
                roomId = roomId,
                createdAt = now,
                updatedAt = now,
            )
            // Atomic: the pending save and the draft prune commit together or not at all.
            database.withTransaction {
                // The row is written first, so a later throw in this block rolls it back together
                // with the draft changes.
                dao.upsert(entity)
                // Ties the note's comments to the new pending id inside the same transaction.
                comments.linkPending(entity.pendingId, noteId)
                val draftDao = database.drawingDraftDao()
                // With no saved draft, the block ends here and commits only the row and the
                // comment link.
                val saved = draftDao.find(noteId) ?: return@withTransaction
                // A payload that decodes to null throws here, which rolls back the transaction and
                // ends in a Storage failure.
                val draft = draftJson.decodeFromString(DraftEnvelopeDto.serializer(), saved.payload).toDomain()
                    ?: error("Unsupported draft")
                // Ids of the enqueued strokes, which the filter below drops from the draft.
                val stepUpIds = strokes.map { it.strokeId }.toSet()
                val sticUpIds = stickers.map { it.stickerId }.toSet()
                val fillPruneIds = fills.map { it.fillId }.toSet()
                val stylePruneIds = styles.map { it.editId }.toSet()
                // marksOf merges the draft's items into marks, so one filter covers every kind;
                // for example, a draft holding strokes a and b, with stroke a enqueued, keeps only
                // b.
                val remaining = marksOf(
                    draft.pending,
                    draft.pendingStickers,
                    draft.edits,
                    draft.pendingFills,
                    draft.pendingStyles,
                ).filterNot {
                    // An id found in any of the four sets removes the mark, whatever its kind.
                    it.id in stepUpIds ||
                        it.id in sticUpIds ||
                        it.id in fillPruneIds ||
                        it.id in stylePruneIds
                }
                // Each list and the edit order are rebuilt from the same surviving marks, so the
                // order lists only what remains.
                val pruned = draft.copy(
                    pending = remaining.strokes(),
                    pendingStickers = remaining.stickers(),
                    pendingFills = remaining.fills(),
                    pendingStyles = remaining.styles(),
                    editOrder = remaining.order(),
                )
                // Saves under the existing draftKey, replacing the stored draft.
                draftDao.save(
                    DrawingDraftEntity(
                        draftKey = saved.draftKey,
                        payload =
                            draftJson.encodeToString(DraftEnvelopeDto.serializer(), toEnvelope(pruned)),
                        updatedAt = now,
                    ),
                )
            }
            // Best-effort: a scheduling failure leaves the queued entry in place.
            runCatching { scheduler.scheduleSend() }
            // Returns the entity just stored, as a domain revision.
            AppResult.Success(entity.toDomain())
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown, so the coroutine still cancels instead of returning a
            // Failure.
            throw cancellation
        } catch (error: Throwable) {
            // Logs only the exception class name.
            println("NibiOutbox: queueing failed: ${error.javaClass.simpleName}")
            // Any other error, from encoding or from the transaction, maps to DomainError.Storage.
            AppResult.Failure(DomainError.Storage)
        }
    }
}
