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
import app.pritanix.domain.drawing.PenStyle
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.fills
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.order
import app.pritanix.domain.drawing.stickers
import app.pritanix.domain.drawing.strokes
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

@Singleton
class OutboxRepositoryImpl @Inject constructor(
    private val dao: PendingRevisionDao,
    private val scheduler: WorkManagerOutboxScheduler,
    @Named("io") private val io: CoroutineDispatcher,
    private val database: NibiDatabase,
    private val comments: NoteCommentDao,
) : OutboxRepository {
    /**
     * Each emission of stored rows is mapped to domain objects again.
     */
    override fun pending(): Flow<List<PendingRevision>> =
        dao.observePending().map { rows -> rows.map { it.toDomain() } }

    /**
     * Enqueues one batch offline: persists it and drops the same items from the
     * saved draft in one transaction, then schedules a send. Scheduling is best-effort.
     */
    private suspend fun enqueueInternal(
        noteId: String,
        baseSequence: Int,
        strokes: List<Stroke>,
        stickers: List<Sticker>,
        fills: List<RegionFill>,
        styles: List<PenStyle>,
        order: List<String>,
        liveSessionId: String?,
        roomId: String?,
    ): AppResult<PendingRevision> = withContext(io) {
        try {
            // One timestamp is used for the entry's created and updated times and for the pruned
            // draft.
            val now = System.currentTimeMillis()
            // Each call makes a fresh id, so enqueueing the same batch twice stores two entries.
            val revisionId = UUID.randomUUID().toString()
            val envelopeJson = draftJson.encodeToString(
                DraftEnvelopeDto.serializer(),
                DrawingDraft(
                    pending = strokes,
                    pendingStickers = stickers,
                    pendingFills = fills,
                    styles = styles,
                    order = order,
                ).toEnvelope(),
            )
            val entity = PendingRevisionEntity(
                pendingId = revisionId,
                clientNoteId = noteId,
                draftEnvelopeJson = envelopeJson,
                baseSequence = baseSequence,
                attemptCount = 0,
                requestMode = "QUEUED",
                lastError = null,
                liveSessionId = liveSessionId,
                roomId = roomId,
                createdAtMillis = now,
                updatedAtMillis = now,
            )
            // Atomic: the pending save and the draft prune commit together or not at all.
            database.withTransaction {
                dao.upsert(entity)
                comments.linkPending(entity.pendingId, noteId)
                val draftDao = database.drawingDraftDao()
                // With no saved draft the block ends normally, so the queued entry and comment
                // link still commit.
                val saved = draftDao.find(noteId) ?: return@withTransaction
                val draft = draftJson.decodeFromString(DraftEnvelopeDto.serializer(), saved.payload).toDomain()
                    ?: error("Unsupported draft")
                val stepUpIds = strokes.map { it.strokeId }.toSet()
                val sticUpIds = stickers.map { it.stickerId }.toSet()
                val fillPruneIds = fills.map { it.fillId }.toSet()
                val remaining = marksOf(
                    draft.pending,
                    draft.pendingStickers,
                    draft.edits,
                    draft.pendingFills,
                    emptyList(),
                ).filterNot {
                    // An id found in any of the three sets removes the mark, whatever its kind.
                    it.id in stepUpIds ||
                        it.id in sticUpIds ||
                        it.id in fillPruneIds
                }
                val pruned = draft.copy(
                    pending = remaining.strokes(),
                    pendingStickers = remaining.stickers(),
                    pendingFills = remaining.fills(),
                    order = remaining.order(),
                    texts = emptyList(),
                    equations = emptyList(),
                )
                draftDao.save(
                    DrawingDraftEntity(
                        draftKey = saved.draftKey,
                        payload =
                            draftJson.encodeToString(DraftEnvelopeDto.serializer(), pruned.toEnvelope()),
                        updatedAtMillis = now,
                    ),
                )
            }
            // Best-effort: a scheduling failure leaves the queued entry in place.
            runCatching { scheduler.scheduleSend() }
            // Success is returned even when scheduling failed, since the entry is already stored.
            AppResult.Success(entity.toDomain())
        } catch (cancellation: CancellationException) {
            // Rethrow cancellation before the catch-all below, so a cancelled caller is not
            // reported as a storage failure.
            throw cancellation
        } catch (error: Throwable) {
            // Only the exception class name is printed, not its message.
            println("NibiOutbox: queueing failed: ${error.javaClass.simpleName}")
            AppResult.Failure(DomainError.Storage)
        }
    }
}
