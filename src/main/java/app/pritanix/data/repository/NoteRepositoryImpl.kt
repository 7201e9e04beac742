package app.pritanix.data.repository

import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.dao.PendingRevisionDao
import app.pritanix.data.note.LiveNotesStore
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.note.LiveNote
import app.pritanix.domain.note.Note
import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CancellationException

@Singleton
class NoteRepositoryImpl
    @Inject
    internal constructor(
        private val api: ControlPlaneApi,
        private val noteCache: NoteCacheDao,
        private val liveNotes: LiveNotesStore,
        private val pending: PendingRevisionDao,
        private val comments: NoteCommentDao,
    ) : NoteRepository {
        override suspend fun notes(conversationId: String): AppResult<List<Note>> =
            try {
                val listed = api.notes(conversationId).notes
                val listedNotes = listed.map { dto -> dto.toDomain() }
                comments.storeListedSummaries(listed.map { it.noteId to it.comments })

                // Notes with a live session feed the live-notes store; the rest are settled.
                val (whileLive, settled) = listedNotes.partition { it.live != null }
                liveNotes.replace(
                    conversationId = conversationId,
                    snapshots =
                        whileLive.map { note ->
                            LiveNote(
                                noteId = note.noteId,
                                conversationId = conversationId,
                                startedBy = note.live!!.startedByUserId,
                                startedAt = note.live.startedAt,
                            )
                        },
                )

                // Notes with queued revisions stay reachable even when the listing no longer reports them.
                val pendingNoteIds = pending.pendingForAll().map { it.noteId }.toSet()
                // Only settled notes count as listed, so a live note with a queued revision can
                // still come back through the superseded or fetched paths.
                val listedIds = settled.map { it.noteId }.toSet()
                // Spans every conversation, so a pending note cached anywhere is never fetched
                // again.
                val cachedIds = noteCache.all().map { it.noteId }.toSet()

                val superseded =
                    noteCache
                        .notes(conversationId)
                        .map { it.toDomain() }
                        .filter {
                            // Kept only while a revision is queued, the listing omits the note,
                            // and its sequence is still zero.
                            it.noteId in pendingNoteIds &&
                                it.noteId !in listedIds &&
                                it.currentSequence == 0
                        }

                // Pending notes known neither to the listing nor to the cache are fetched one by one;
                // a failed fetch is skipped.
                val fetched =
                    (pendingNoteIds - listedIds - cachedIds)
                        .mapNotNull { noteId ->
                            try {
                                api.note(noteId).toDomain()
                            } catch (cancellation: CancellationException) {
                                // Rethrown so cancelling the caller is not treated as a failed
                                // fetch.
                                throw cancellation
                            } catch (exception: Exception) {
                                null
                            }?.takeIf { it.conversationId == conversationId && it.currentSequence == 0 }
                        }

                // Fetched notes lose their live marker, and sorting by note id keeps the order
                // stable.
                val mapped =
                    (settled + superseded + fetched.map { it.copy(live = null) })
                        .sortedBy { it.noteId }
                // The merged list overwrites this conversation's cache, so superseded and fetched
                // notes stay in it.
                noteCache.replaceConversation(conversationId, mapped.map { it.toEntity() })
                AppResult.Success(mapped)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                // Only an Offline error falls back to the cache; any other error is returned as a
                // failure.
                if (throwable.toDomainError() != DomainError.Offline) return AppResult.Failure(throwable.toDomainError())

                // Offline: fall back to the cached notes.
                AppResult.Success(noteCache.notes(conversationId).map { it.toDomain() })
            }
    }
