package app.pritanix

import androidx.test.core.app.ApplicationProvider
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.push.NibiMessagingService
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.repository.MediaRepositoryImpl
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.error.AppResult
import app.pritanix.settings.signOut
import app.pritanix.settings.settle
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import app.pritanix.stubs.firebase.LocalMessaging
import app.pritanix.stubs.keystore.LocalAndroidKeyStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The real app on the replacement server, signed in as a fresh user for each test; [graph] reaches the app's Hilt
 * singletons through the messaging service's injected fields, and [work] runs a worker built by the app's Hilt factory.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SignedInApp {
    companion object {
        lateinit var backend: LocalBackend

        // Before the first app is created, so the app's Retrofit client points at the replacement server.
        @BeforeClass @JvmStatic fun startBackend() { backend = LocalBackend().start() }

        @AfterClass @JvmStatic fun stopBackend() { backend.shutdown() }
    }

    val app = ApplicationProvider.getApplicationContext<NibiApplication>()
    lateinit var fcmToken: String
    lateinit var api: ControlPlaneApi
    lateinit var session: SessionStore
    lateinit var userId: String
    lateinit var deviceId: String
    /** The app's graph, as the messaging service receives it. */
    lateinit var graph: NibiMessagingService
    val notes get() = graph.notes as NoteRepositoryImpl

    @Before fun signIn() = runBlocking {
        LocalAndroidKeyStore.install()
        fcmToken = LocalMessaging.install(app)
        signedIn(app, backend, "w${System.nanoTime()}@x.org").let { (a, s) -> api = a; session = s }
        session.enrollment()!!.let { userId = it.userId; deviceId = it.deviceId }
        graph = appGraph()
    }

    @After fun end() { signOut(session) }

    /** Runs the worker off the main thread (its tasks answer there) until it finishes. */
    internal inline fun <reified W : CoroutineWorker> work(vararg input: Pair<String, String>): Result {
        val result = TestListenableWorkerBuilder.from(app, W::class.java).setWorkerFactory(app.workManagerConfiguration.workerFactory)
            .setInputData(workDataOf(*input)).build().startWork()
        settle { result.isDone }
        return result.get()
    }

    /** A pen stroke drawn on this device. */
    fun stroke() = penLine(userId, deviceId)

    fun uploadedImage(): String = runBlocking {
        val file = File(app.cacheDir, "image.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val media = (notes.media as MediaRepositoryImpl).uploadImage(file.path, "image/png", 1, 1, false)
        (media as AppResult.Success).value.mediaId.also { notes.cache.evict(it) }
    }
}

/** A pen line drawn on [userId]'s device [deviceId]; in a note's later [version]s it ends lower. */
internal fun penLine(userId: String, deviceId: String, version: Int = 0) = Stroke(
    "s$version", userId, deviceId, Tool.PEN, 0xFF112233.toInt(), 0.02f,
    listOf(NormalizedPoint(0.25f, 0.5f, 0.5f, 0), NormalizedPoint(0.75f, 0.125f + version / 4f, 1f, 16)), 1, emptyList(), null,
)

/** Publishes [line] alone as [version] (0 first) of [noteId]. */
internal suspend fun NoteRepositoryImpl.publishLine(noteId: String, line: Stroke, version: Int = 0) =
    publishWithFills(noteId, version, listOf(line), emptyList(), listOf(EditKind.STROKE), emptyList(), emptyList(), null, null, emptyList())

/** The app's Hilt graph, as the messaging service receives it. */
internal fun appGraph(): NibiMessagingService = Robolectric.buildService(NibiMessagingService::class.java).create().get()
