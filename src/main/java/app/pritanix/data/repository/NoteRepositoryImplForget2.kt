/*
 * Calls noteCache.clear for one note id and returns any thrown exception as a failed Result.
 */
package app.pritanix.data.repository

internal suspend fun NoteRepositoryImpl.transactionNote(noteId: String): Result<Unit> =
    runCatching {
        noteCache.clear(noteId)
    }
