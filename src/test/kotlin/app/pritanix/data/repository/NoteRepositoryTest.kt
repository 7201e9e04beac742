/*
 * Exercises NoteRepositoryImpl end to end against a LocalBackend through one Account's API. Each
 * call to repository builds an independent repository with its own in-memory Room database and its
 * own media cache directory. An "author" and a "reader" therefore share only the server, which
 * lets a test show that what one publishes the other loads from an empty local cache. The second
 * test edits the backend's state directly so that a blob is missing.
 */
package app.pritanix.data.repository

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.media.MediaCache
import app.pritanix.data.media.MediaTransfer
import app.pritanix.data.note.LiveNotesStore
import app.pritanix.data.preferences.GpuCanvasStore
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.penLine
import app.pritanix.publishLine
import app.pritanix.stubs.Account
import app.pritanix.stubs.backend.LocalBackend
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NoteRepositoryTest {
    /**
     * Started with each test instance and shut down by stop after every test.
     */
    private val backend = LocalBackend().start()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The API, userId and deviceId used below all come from this one signed-in account.
     */
    private val account = Account(backend, "notes@x.org")
    private val api = account.api

    @After fun stop() = backend.shutdown()

    /** A note repository of its own, caching in [cacheDir]. */
    private fun repository(cacheDir: String): NoteRepositoryImpl {
        // In memory only, so no note cache, pending revisions or comments carry over between
        // repositories.
        val db = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).build()
        val transfer = MediaTransfer(OkHttpClient())
        val cache = MediaCache(File(context.cacheDir, cacheDir))
        // The same transfer and cache are handed to both the media repository and the note
        // repository, so both read and write one cache directory.
        return NoteRepositoryImpl(
            api, MediaRepositoryImpl(api, transfer, cache, Dispatchers.IO), transfer, cache, db.noteCacheDao(),
            db.pendingRevisionDao(), StickerRepositoryImpl(LocalStickerStore(context), Dispatchers.IO), RevisionRenderer(),
            Dispatchers.IO, LiveNotesStore(), db.noteCommentDao(), GpuCanvasStore(),
        )
    }

    /** A published stroke is read back on an empty cache; publishing again on the old base is refused. */
    @Test fun publishedRevisionLoadsOnAnEmptyCacheAndAStaleBaseIsRefused() = runBlocking {
        val group = api.createGroup(CreateGroupRequestDto("Notes"))
        val author = repository("author")
        // The second argument is the background media id, which the prefetch test fills in; here
        // the note has none.
        val note = (author.create(group.conversationId, null, null) as AppResult.Success).value
        val stroke = penLine(account.userId, account.deviceId)
        // publishLine is called through a plain local function, so it runs its own runBlocking
        // nested inside the test's; both calls publish the same stroke.
        fun publish() = runBlocking { author.publishLine(note.noteId, stroke) }

        // The first publish on a new note yields sequence 1.
        assertEquals(1, (publish() as AppResult.Success).value.sequence)
        // A fresh reader has nothing cached, so syncNoteSession must fetch and decode the revision
        // from the server.
        val loaded = (repository("reader").syncNoteSession(note.noteId) as AppResult.Success).value
        assertEquals(listOf(stroke), loaded.strokes)
        assertEquals(1, loaded.note.currentSequence)
        // The second publish still builds on the base the first one replaced; the server's 409
        // STALE_BASE reply arrives as this Service error.
        assertEquals(DomainError.Service(409, "STALE_BASE"), (publish() as AppResult.Failure).error)
    }

    /** Prefetching a note whose background photo can't be downloaded reports the failure: the note is not readable offline. */
    @Test fun prefetchFailsWhenTheBackgroundCannotBeDownloaded() = runBlocking {
        val group = api.createGroup(CreateGroupRequestDto("Notes"))
        val author = repository("author")
        // Three bytes are written; the upload below is given the type and 1 by 1 size directly.
        val photo = File(context.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The cast reaches uploadImage on the repository's media property, returning the id the
        // note then uses as its background.
        val background = ((author.media as MediaRepositoryImpl).uploadImage(photo.path, "image/png", 1, 1, false) as AppResult.Success).value.mediaId
        val note = (author.create(group.conversationId, background, null) as AppResult.Success).value
        // Removing the blob after the note exists makes the later download fail while the note
        // itself stays on the server.
        backend.state.blobs.remove(background)
        // The reader prefetches, not the author, so the image cannot come from the author's cache
        // directory.
        assertTrue(repository("reader").prefetch(note.noteId) is AppResult.Failure)
    }
}
