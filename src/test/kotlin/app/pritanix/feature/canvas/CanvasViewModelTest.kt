package app.pritanix.feature.canvas

import android.app.Application
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.analytics.UsageStore
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.outbox.WorkManagerOutboxScheduler
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.media.MediaCache
import app.pritanix.data.photo.LocalPhotoStore
import app.pritanix.data.repository.DraftPreviewRepositoryImpl
import app.pritanix.data.repository.DrawingDraftRepositoryImpl
import app.pritanix.data.repository.NewNotePosterImpl
import app.pritanix.data.repository.PhotoRepositoryImpl
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.data.repository.OutboxRepositoryImpl
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.feedback.NoFeedback
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.identity.Profile
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.note.Note
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.widget.WidgetRefreshScheduler
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The canvas job through its view model: open a new page in a conversation, draw, post. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CanvasViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val database = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).build()

    @After fun close() = database.close()

    /** A repository double answering only the named members. */
    private inline fun <reified T> answering(vararg answers: Pair<String, Any>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answers.toMap()[method.name] ?: Unit
        } as T

    private fun settle(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private val outbox by lazy {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        OutboxRepositoryImpl(
            database.pendingRevisionDao(), WorkManagerOutboxScheduler(WorkManager.getInstance(context)),
            Dispatchers.IO, database, database.noteCommentDao(),
        )
    }

    private val drafts by lazy { DrawingDraftRepositoryImpl(database.drawingDraftDao(), Dispatchers.IO) }

    /** A view model on a new page of conversation c1, loaded; its note is created as n1. */
    private fun openNewPage(): CanvasViewModel {
        val note = Note("n1", "c1", "u1", null, null, null, 0, 1L, 1L, null, false)
        val notes = answering<NoteRepository>("create" to AppResult.Success(note))
        val previews = DraftPreviewRepositoryImpl(
            RevisionRenderer(), MediaCache(File(context.cacheDir, "media")), LocalStickerStore(context),
            database.noteCacheDao(), answering<WidgetRefreshScheduler>(), database.pendingRevisionDao(), null,
        )
        val model = CanvasViewModel(
            notes,
            outbox,
            drafts,
            NewNotePosterImpl(notes, outbox, drafts, previews, PhotoRepositoryImpl(LocalPhotoStore(context), Dispatchers.IO), answering<MediaRepository>()),
            answering<IdentityRepository>("cachedProfile" to AppResult.Success(Profile("u1", "Ann", "d1", false, null, 0))),
            NoFeedback.INSTANCE,
            UsageRecorderImpl(UsageStore(database.usageDayDao()), GlobalScope),
            EntitlementRepositoryImpl(answering<ControlPlaneApi>(), AppPreferences(context), Dispatchers.IO),
        )
        model.load("draft:c1", null, null, "c1")
        settle { model.uiState.value.loaded }
        return model
    }

    private fun CanvasViewModel.stroke() {
        beginStroke(NormalizedPoint(0.1f, 0.1f))
        extendStroke(NormalizedPoint(0.5f, 0.6f))
        endStroke()
    }

    @Test fun aStrokeOnANewPageIsPostedAsANoteThroughTheOutbox() {
        val model = openNewPage()
        model.stroke()
        assertTrue(model.uiState.value.canPost)
        model.post()
        assertEquals(1, model.uiState.value.postGeneration)

        // The poster creates the note, queues the stroke under it and then drops the draft.
        settle { runBlocking { drafts.load("draft:c1") } == AppResult.Success(null) }
        val queued = runBlocking { outbox.pendingRevisions("n1").first() }
        assertEquals("u1", queued.single().strokes.single().authorUserId)
    }

    @Test fun undoRedoAndClearStepThroughTheDraft() {
        val model = openNewPage()
        model.stroke()
        model.stroke()
        model.undo()
        assertEquals(1, model.uiState.value.draft.pending.size)
        model.redo()
        assertEquals(2, model.uiState.value.draft.pending.size)
        model.clear()
        assertFalse(model.uiState.value.canPost)
        // Redo after a clear brings the whole cleared page back.
        model.redo()
        assertEquals(2, model.uiState.value.draft.pending.size)
    }
}
