package app.pritanix.data.repository

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.note.Note
import java.util.concurrent.CancellationException

internal suspend fun NoteRepositoryImpl.clearNote(noteId: String): AppResult<Unit> =
    try {
        // Clears the local copy only, with no server call.
        clearCachedNote(noteId, forMe = false)
        AppResult.Success(Unit)
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates rather than becoming a Failure.
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

// An empty cache is reported as offline.
internal suspend fun NoteRepositoryImpl.revisionsFor(noteId: String): AppResult<List<NoteRevision>> =
    try {
        val revisions = noteCache.revisions(noteId).map { it.toDomain() }
        if (revisions.isEmpty()) {
            AppResult.Failure(DomainError.Offline)
        } else {
            AppResult.Success(revisions)
        }
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

internal suspend fun NoteRepositoryImpl.cachedNote(noteId: String): AppResult<Note?> =
    try {
        // A missing note gives Success(null), unlike the list lookups, which report an empty
        // result as Offline.
        AppResult.Success(noteCache.findNote(noteId)?.toDomain())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

// An empty cache is reported as offline.
internal suspend fun NoteRepositoryImpl.cachedNotes(vaultId: String): AppResult<List<Note>> =
    try {
        val notes = noteCache.notes(vaultId).map { it.toDomain() }
        if (notes.isEmpty()) {
            AppResult.Failure(DomainError.Offline)
        } else {
            AppResult.Success(notes)
        }
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

internal suspend fun NoteRepositoryImpl.transactionNote(noteId: String): Result<Unit> =
    runCatching {
        // Calls noteCache.clear directly, bypassing clearCachedNote. Any exception comes back
        // inside the Result.
        noteCache.clear(noteId)
    }
