package app.pritanix.data.repository

import app.pritanix.data.drawing.DraftEnvelopeDto
import app.pritanix.data.drawing.draftJson
import app.pritanix.data.drawing.toDomain
import app.pritanix.data.drawing.toEnvelope
import app.pritanix.data.local.entity.DrawingDraftEntity
import app.pritanix.data.local.dao.DrawingDraftDao
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/** Local-only persistence for unsaved drawings. */
@Singleton
class DrawingDraftRepositoryImpl @Inject constructor(
    private val dao: DrawingDraftDao,
    @Named("io") val io: CoroutineDispatcher,
) {
    /** Batch read for a list of drawing identifiers. Unreadable payloads are omitted. */
    suspend fun loadAll(
        draftKeys: ArrayList<String>,
    ): AppResult<Map<String, DrawingDraft>> = withContext(io) {
        // Only DAO failures reach this outer catch and become Storage. A row whose payload fails
        // to decode is dropped by the inner catch, so the map can hold fewer keys than were
        // requested. An empty key list runs no query and returns an empty map.
        val result = runCatching {
            // Keys are de-duplicated and queried in batches of 500.
            draftKeys.toMutableSet().toList().chunked(500).flatMap { dao.findAll(it) }.mapNotNull { row ->
                runCatching { draftJson.decodeFromString<DraftEnvelopeDto>(row.payload).toDomain() }.getOrNull()
                    ?.let { row.draftKey to it }
            }.toMap()
        }
        if (result.exceptionOrNull() == null) {
            AppResult.Success(result.getOrThrow())
        } else {
            AppResult.Failure(DomainError.Storage)
        }
    }

    suspend fun load(draftKey: String): AppResult<DrawingDraft?> = withContext(io) {
        val result = runCatching {
            // A missing row and an undecodable payload both give Success(null); only a DAO failure
            // becomes Failure.
            dao.find(draftKey)
                ?.let { runCatching { draftJson.decodeFromString<DraftEnvelopeDto>(it.payload).toDomain() }.getOrNull() }
        }
        val error = result.exceptionOrNull()
        if (error == null) {
            AppResult.Success(result.getOrThrow())
        } else {
            // Only the exception class is logged, never payload contents.
            println("NibiDrafts: reading failed: ${error.javaClass.simpleName}")
            AppResult.Failure(DomainError.Storage)
        }
    }

    /** Writes [drawing] under [draftKey], replacing what was kept before; a failed write becomes Storage. */
    suspend fun persistDraft(draftKey: String, drawing: DrawingDraft): AppResult<Unit> = withContext(io) {
        val result = runCatching {
            dao.save(DrawingDraftEntity(draftKey, draftJson.encodeToString(DraftEnvelopeDto.serializer(), toEnvelope(drawing)), System.currentTimeMillis()))
        }
        if (result.exceptionOrNull() == null) AppResult.Success(Unit) else AppResult.Failure(DomainError.Storage)
    }

    /**
     * Lists the kept drawings whose payload no longer decodes, so no draft can be rebuilt from
     * them ([load] and [loadAll] pass over them silently), and logs their count. Nothing is
     * deleted.
     */
    suspend fun registerOrphanedDrawings(): AppResult<List<String>> = withContext(io) {
        val result = runCatching {
            dao.keys().filter { key ->
                val row = dao.find(key) ?: return@filter false
                runCatching { draftJson.decodeFromString<DraftEnvelopeDto>(row.payload) }.isFailure
            }
        }
        val orphaned = result.getOrNull() ?: return@withContext AppResult.Failure(DomainError.Storage)
        // Only the count is logged, never keys or payload contents.
        if (orphaned.isNotEmpty()) println("NibiDrafts: ${orphaned.size} unreadable draft(s)")
        AppResult.Success(orphaned)
    }

    /** Clears one drawing; every other local draft is kept. */
    suspend fun clear(draftKey: String): AppResult<Unit> = withContext(io) {
        // Any exception from delete maps to Storage and, unlike load, is not logged.
        val result = runCatching { dao.delete(draftKey) }
        if (result.exceptionOrNull() == null) {
            AppResult.Success(Unit)
        } else {
            AppResult.Failure(DomainError.Storage)
        }
    }

}
