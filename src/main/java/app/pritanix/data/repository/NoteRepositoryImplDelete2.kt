package app.pritanix.data.repository

import app.pritanix.domain.error.AppResult
import java.util.concurrent.CancellationException

internal suspend fun NoteRepositoryImpl.delete(noteId: String): AppResult<Unit> =
    try {
        api.deleteNote(noteId)
        // The cache is cleared only after the server call succeeds. If the call throws, the cached
        // note stays in place.
        clearCachedNote(noteId, forMe = false)
        AppResult.Success(Unit)
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates rather than becoming a Failure.
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

internal suspend fun NoteRepositoryImpl.deleteForMe(noteId: String): AppResult<Unit> =
    try {
        api.deleteNoteForMe(noteId)
        clearCachedNote(noteId, forMe = true)
        AppResult.Success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
