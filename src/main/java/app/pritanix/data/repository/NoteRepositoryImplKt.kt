@file:JvmName("NoteRepositoryImplKt")

package app.pritanix.data.repository

import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.entity.CachedNoteEntity
import app.pritanix.data.local.entity.CachedRevisionEntity
import app.pritanix.data.remote.dto.NoteDto
import app.pritanix.data.remote.dto.RevisionDto
import app.pritanix.domain.note.LiveNoteState
import app.pritanix.domain.note.Note
import app.pritanix.domain.note.Revision

/** Revisions oldest first, by sequence. */
internal val REVISION_ORDER: Comparator<Revision> = compareBy { it.sequence }

// A history is complete when, sorted by sequence, it holds exactly as many
// revisions as the note's current sequence: revision i+1 belongs to this
// note and has base i, and the newest revision is the one the note
// advertises.
fun historyIsComplete(
    note: Note,
    list: List<Revision>,
): Boolean {
    val ordered = list.sortedBy { it.sequence }
    // A duplicate or missing sequence can still pass this size check. The index loop below then
    // catches it: for a note at sequence 3, sequences 1,2,2 fail at index 2.
    if (ordered.size != note.currentSequence) {
        return false
    }
    // Position i must hold sequence i+1 built on base i. For example, the third revision has
    // sequence 3 and base 2.
    ordered.forEachIndexed { index, revision ->
        if (
            revision.sequence != index + 1 ||
            revision.noteId != note.noteId ||
            revision.baseSequence != index
        ) {
            return false
        }
    }
    // An empty history is only complete when no head is advertised.
    if (note.currentSequence == 0 && note.currentRevisionId != null) {
        return false
    }
    // When currentSequence is above zero, the size check has made ordered non-empty, so lastOrNull
    // is the newest revision.
    if (note.currentSequence > 0 &&
        ordered.lastOrNull()?.revisionId != note.currentRevisionId
    ) {
        return false
    }
    return true
}

suspend fun storeRevisions(
    dao: NoteCacheDao,
    revisions: List<Revision>,
) {
    // An empty list skips the DAO call entirely.
    if (revisions.isEmpty()) return
    // cachedAt records when each row was stored, not when the revision was created.
    dao.insertAll(revisions.map { it.toEntity(cachedAt = System.currentTimeMillis()) })
}

/**
 * Drops any cached revision of [noteId] that [revisions] no longer carries,
 * then stores [revisions]. An empty list changes nothing.
 */
suspend fun replaceRevisions(
    dao: NoteCacheDao,
    noteId: String,
    revisions: List<Revision>,
) {
    if (revisions.isEmpty()) return
    // Rows whose ids appear in revisions are kept by this delete, and only other cached revisions
    // of noteId go.
    dao.deleteNotInIds(noteId, revisions.map { it.revisionId })
    storeRevisions(dao, revisions)
}

/**
 * Sorts [revisions] by sequence and keeps them up to and including
 * [revisionId]; a null [revisionId] keeps them all.
 */
fun through(
    revisionId: String?,
    revisions: List<Revision>,
): List<Revision> {
    val ordered = revisions.sortedBy { it.sequence }
    if (revisionId == null) {
        return ordered
    }
    // For sequences 1 to 5 with revisionId at sequence 3, index is 2 and take(3) keeps sequences 1
    // to 3.
    val index = ordered.indexOfFirst { it.revisionId == revisionId }
    // An unknown revisionId throws rather than returning all or no revisions.
    if (index < 0) {
        throw IllegalArgumentException("The requested revision is unavailable.")
    }
    return ordered.take(index + 1)
}

// ─── DTO ↔ domain 映射（内部工具）────────────────────────────────────────────

suspend fun storeNote(
    dao: NoteCacheDao,
    note: Note,
) = dao.upsertNote(note.toEntity())

/**
 * Each call stamps cachedAt with the current time, so a re-stored note gets a fresh value.
 */
fun Note.toEntity(): CachedNoteEntity =
    CachedNoteEntity(
        noteId = noteId,
        conversationId = conversationId,
        creatorUserId = creatorUserId,
        backgroundMediaId = backgroundMediaId,
        backgroundIsPaper = backgroundIsPaper,
        backgroundColor = backgroundColor,
        currentRevisionId = currentRevisionId,
        currentSequence = currentSequence,
        createdAt = createdAt,
        updatedAt = updatedAt,
        // Stamps when this copy was stored.
        cachedAt = System.currentTimeMillis(),
    )

fun NoteDto.toDomain(): Note =
    Note(
        noteId = noteId,
        conversationId = conversationId,
        creatorUserId = creatorUserId,
        backgroundMediaId = backgroundMediaId,
        backgroundIsPaper = backgroundIsPaper,
        backgroundColor = backgroundColor,
        currentRevisionId = currentRevisionId,
        currentSequence = currentSequence,
        createdAt = createdAt,
        updatedAt = updatedAt,
        live =
            live?.let {
                // A null live DTO maps to a null live state.
                LiveNoteState(
                    startedByUserId = it.startedByUserId,
                    startedAt = it.startedAt,
                    ended = it.ended,
                )
            },
    )

fun CachedNoteEntity.toDomain(): Note =
    // Live state is not cached.
    Note(
        noteId = noteId,
        conversationId = conversationId,
        creatorUserId = creatorUserId,
        backgroundMediaId = backgroundMediaId,
        backgroundIsPaper = backgroundIsPaper,
        backgroundColor = backgroundColor,
        currentRevisionId = currentRevisionId,
        currentSequence = currentSequence,
        createdAt = createdAt,
        updatedAt = updatedAt,
        live = null,
    )

fun RevisionDto.toDomain(): Revision =
    Revision(
        revisionId = revisionId,
        noteId = noteId,
        sequence = sequence,
        baseSequence = baseSequence,
        authorUserId = authorUserId,
        authorDeviceId = authorDeviceId,
        liveSessionId = liveSessionId,
        roomId = roomId,
        contentHash = contentHash,
        createdAt = createdAt,
        acceptedCommentIds = acceptedCommentIds,
    )

fun CachedRevisionEntity.toDomain(): Revision =
    Revision(
        revisionId = revisionId,
        noteId = noteId,
        sequence = sequence,
        baseSequence = baseSequence,
        authorUserId = authorUserId,
        authorDeviceId = authorDeviceId,
        liveSessionId = liveSessionId,
        roomId = roomId,
        contentHash = contentHash,
        createdAt = createdAt,
        // The accepted comment ids are not cached.
        acceptedCommentIds = null,
    )

private fun Revision.toEntity(cachedAt: Long): CachedRevisionEntity =
    CachedRevisionEntity(
        revisionId = revisionId,
        noteId = noteId,
        sequence = sequence,
        baseSequence = baseSequence,
        authorUserId = authorUserId,
        authorDeviceId = authorDeviceId,
        liveSessionId = liveSessionId,
        roomId = roomId,
        contentHash = contentHash,
        createdAt = createdAt,
        cachedAt = cachedAt,
    )
