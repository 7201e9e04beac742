package app.pritanix.data.repository

import app.pritanix.data.local.entity.CachedRevisionEntity
import app.pritanix.data.remote.dto.RevisionDto
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.error.AppResult

/** Caches one note for offline reading: its header, its full revision history with each revision's stickers, and its background media. */
internal suspend fun NoteRepositoryImpl.prefetch(noteId: String): AppResult<Unit> = runCatching {
  // Header: reuse a cached one before touching the network.
  val note = noteCache.findNote(noteId)?.toDomain()
    ?: api.note(noteId).toDomain()
  // History: reuse the cache unless it is observably incomplete.
  val revisions = noteCache.revisions(noteId).map(CachedRevisionEntity::toDomain)
    .takeIf { historyIsComplete(note, it) }
    ?: api.revisions(noteId).revisions.map(RevisionDto::toDomain)
  // Revisions are handled in REVISION_ORDER, not in the order the cache or server returned them.
  for (revision in revisions.sortedWith(REVISION_ORDER)) {
    // Delta bytes are kept even when decoding yields null; only that revision's stickers are
    // skipped.
    val decoded = RevisionCodec.decode(deltaBytes(noteId, revision.revisionId, allowDownload = true))
    decoded?.let { localise(noteId, revision.revisionId, it.stickers, allowDownload = true) }
  }
  // The background media is fetched to a local copy as well.
  note.backgroundMediaId?.let { media.localCopy(it) }
  // Any thrown step stops the remaining work and becomes a Failure.
  Unit
}.fold(
  onSuccess = { AppResult.Success(it) },
  onFailure = { AppResult.Failure(it.toDomainError()) },
)
