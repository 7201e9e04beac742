/*
 * Keeps a local table of saved stickers and reconciles it with the server. save and delete only
 * write rows flagged pending and then enqueue one unique job that needs a network connection.
 * refresh runs under the same mutex: it pushes each row from a snapshot, then pages through the
 * server library while skipping rows that are still pending. The stickers flow maps each emitted
 * row list to domain objects and hides tombstones. refresh and localCopy capture the session
 * counter at the start and check it again after awaits, so work begun for one account writes
 * nothing once the counter changes.
 */
package app.pritanix.data.repository

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import app.pritanix.data.identity.SessionStore
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.local.entity.SavedStickerEntity
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.SaveStickerRequestDto
import app.pritanix.domain.drawing.SavedSticker
import app.pritanix.domain.drawing.StickerImage
import app.pritanix.domain.drawing.StickerLibrary
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.media.MediaRepository

import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Saved stickers kept in the local database and synced with the server. Deletions leave a
 * pending local tombstone and start the sync worker, which pushes it later.
 */
@Singleton
class StickerLibraryRepository @Inject internal constructor(
    @ApplicationContext private val context: Context,
    private val database: NibiDatabase,
    private val api: ControlPlaneApi,
    private val media: MediaRepository,
    private val session: SessionStore,
    @Named("io") private val io: CoroutineDispatcher,
    private val syncScheduler: WorkManager,
) : StickerLibrary {
    /**
     * Serializes refresh, save, localCopy and delete, so a push never interleaves with a new row
     * or tombstone being written.
     */
    private val mutex = Mutex()
    /**
     * Tombstoned rows stay in the table until pushed but are filtered out here. The pending flag
     * still reaches the caller.
     */
    override val stickers: Flow<List<SavedSticker>> =
        database.stickerLibraryDao().all().map { rows ->
            rows.filterNot(SavedStickerEntity::deleted).map { saved ->
                SavedSticker(saved.id, saved.localPath, saved.createdAt, saved.pending)
            }
        }

    /** Pushes pending local changes to the server, then pulls every page of the library. */
    override suspend fun refresh(): AppResult<Unit> = guarded { refreshLocked() }

    private suspend fun refreshLocked(): Unit = mutex.withLock {
        // fence compares this value against the current counter after each suspending call.
        val token = session.counter.get()
        val local = database.stickerLibraryDao().snapshot()
        // Every row in the snapshot is sent, not only pending ones.
        local.forEach { saved ->
            fence(token)
            val dao = database.stickerLibraryDao()
            if (saved.deleted) {
                // A tombstone without a mediaId was never uploaded, so for it only the pending
                // flag is cleared.
                if (saved.mediaId != null) api.deleteSavedSticker(saved.id)
                fence(token)
                dao.put(saved.copy(pending = false))
            } else {
                var ready = saved
                // The mediaId is stored before saveSticker is called, so a later failure does not
                // repeat the upload on the next refresh.
                if (ready.mediaId == null) {
                    val original = ready.localPath ?: error("No original")
                    val uploaded = media.uploadImage(
                        original, "image/png", ready.width, ready.height, false
                    ).required()
                    fence(token)
                    ready = ready.copy(mediaId = uploaded.mediaId)
                    dao.put(ready)
                }
                val saved = api.saveSticker(
                    ready.id,
                    SaveStickerRequestDto(ready.mediaId!!),
                )
                fence(token)
                // The server reply decides the tombstone flag: a non-null deletedAt keeps the row
                // hidden from the flow.
                dao.put(ready.copy(pending = false, deleted = saved.deletedAt != null))
            }
        }
        // A null cursor asks for the first page. The loop stops when a page returns no nextCursor.
        var cursor: String? = null
        do {
            val page = api.stickerLibrary(cursor)
            fence(token)
            page.stickers.forEach { sticker ->
                val dao = database.stickerLibraryDao()
                val existing = dao.get(sticker.stickerId)
                // Local changes not yet pushed win over the server copy.
                if (existing?.pending == true) return@forEach
                // A server row keeps any local file path and size already known. An unknown size
                // falls back to 1 by 1, and the row is stored as not pending.
                dao.put(SavedStickerEntity(
                    sticker.stickerId, existing?.localPath, sticker.mediaId,
                    existing?.width ?: 1, existing?.height ?: 1,
                    sticker.createdAt, sticker.deletedAt != null, false,
                ))
            }
            cursor = page.nextCursor
        } while (cursor != null)
    }

    /**
     * Keeps a copy of the sticker rendered at [path] in app storage and queues it for upload; the
     * sync worker pushes it later.
     */
    override suspend fun save(path: String, image: StickerImage): AppResult<Unit> {
        val result = guarded {
            mutex.withLock {
                // A fresh UUID per save means the copy never overwrites another sticker's file.
                val id = UUID.randomUUID().toString()
                val target = File(context.filesDir, "sticker_library/$id.png")
                // The file copy runs on the io dispatcher while the mutex stays held.
                withContext(io) {
                    target.parentFile!!.mkdirs()
                    File(path).copyTo(target, overwrite = true)
                }
                database.stickerLibraryDao().put(
                    SavedStickerEntity(id, target.absolutePath, null, image.widthPx, image.heightPx, System.currentTimeMillis(), false, true),
                )
            }
        }
        // The job is enqueued only after the row is written, so a failed copy leaves nothing to
        // push.
        if (result is AppResult.Success) schedule()
        return result
    }

    /** Returns a local file path for the sticker, copying the original into app storage when needed. */
    override suspend fun localCopy(id: String): AppResult<String> = guarded { localCopyLocked(id) }

    private suspend fun localCopyLocked(id: String): String = mutex.withLock {
        val token = session.counter.get()
        // A tombstoned or unknown id falls through to the "Sticker missing" error.
        database.stickerLibraryDao().get(id)?.takeIf { !it.deleted }?.apply {
            // A recorded path whose file is gone falls through and is fetched again by mediaId.
            localPath?.takeIf { File(it).isFile }?.let { return@withLock it }
            val remote = mediaId ?: error("Sticker not synced")
            val asset = (media as MediaRepositoryImpl).localCopy(remote).required()
            val target = File(context.filesDir, "sticker_library/$id.png")
            // The fence sits before the copy, so a session change skips both the file write and
            // the row update.
            target.parentFile!!.mkdirs(); fence(token); File(asset).copyTo(target, overwrite = true)
            database.stickerLibraryDao().put(copy(localPath = target.absolutePath))
            return@withLock target.absolutePath
        }
        error("Sticker missing")
    }

    /**
     * Marks the row as a pending tombstone. An unknown id writes nothing, but the job is still
     * enqueued.
     */
    override suspend fun delete(id: String) {
        mutex.withLock {
            database.stickerLibraryDao().get(id)?.let {
                database.stickerLibraryDao().put(it.copy(deleted = true, pending = true))
            }
        }
        schedule()
    }

    /** Aborts work begun under a session that has since changed. */
    private fun fence(token: Long) {
        // guarded rethrows this exception instead of turning it into a Failure.
        if (token != session.counter.get()) throw CancellationException("Account changed")
    }

    private fun schedule() {
        // The unique name keeps a single chain of work. APPEND_OR_REPLACE adds new work after the
        // running job, or starts a fresh chain if the previous job failed or was cancelled.
        syncScheduler.enqueueUniqueWork(
            "sticker-library",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequestBuilder<StickerLibraryWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .build(),
        )
    }

    /**
     * Turns a Failure into an exception, so it leaves withLock and reaches guarded with its
     * DomainError intact.
     */
    private fun <T> AppResult<T>.required(): T = when (this) {
        is AppResult.Success -> value
        is AppResult.Failure -> throw LibraryFailure(error)
    }

    /**
     * Lets guarded hand back the original DomainError instead of converting the exception.
     */
    private class LibraryFailure(val failure: DomainError) : Exception()

    /** A failed step comes back as its error; cancellation, including an account change, propagates. */
    private suspend fun <T> guarded(block: suspend () -> T): AppResult<T> =
        try {
            AppResult.Success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: LibraryFailure) {
            AppResult.Failure(e.failure)
        } catch (e: Throwable) {
            AppResult.Failure(e.toDomainError())
        }

}
