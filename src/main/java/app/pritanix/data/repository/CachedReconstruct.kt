package app.pritanix.data.repository

/** Reconstructs the note from the cache. */
internal suspend fun NoteRepositoryImpl.cachedReconstruct(noteId: String) =
    reconstructCached(noteId, null)

/**
 * Only the revisions list is kept from the API response.
 */
internal suspend fun NoteRepositoryImpl.fetchRevisions(noteId: String) =
    api.revisions(noteId).revisions
