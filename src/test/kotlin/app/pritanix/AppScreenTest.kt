package app.pritanix

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.pritanix.data.guide.GuideProgressImpl
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.sessionStore
import app.pritanix.data.outbox.OutboxWorker
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CreateGroupRequestDto
import app.pritanix.domain.guide.Guide
import app.pritanix.settings.clearStores
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import app.pritanix.stubs.backend.Note
import app.pritanix.stubs.firebase.LocalMessaging
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The real NibiApplication and MainActivity on the replacement server, from a fresh installation. */
@RunWith(RobolectricTestRunner::class)
abstract class AppScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    val app get() = ApplicationProvider.getApplicationContext<NibiApplication>()
    var session: SessionStore? = null
    var scenario: ActivityScenario<MainActivity>? = null

    @Before fun freshInstallation() {
        LocalMessaging.install(app)
        // Installed by hand (no store): the package manager names no installer, as on a device.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
        // A fresh installation unless the test enrols someone.
        FirebaseAuth.getInstance().signOut()
        clearStores(app)
    }

    @After fun stop() {
        scenario?.close()
        // Work the app left on the main looper (DataStore edits among it) ends here, not in a reset looper.
        shadowOf(Looper.getMainLooper()).idle()
        signOut(session)
        runBlocking { app.sessionStore.edit { it.remove(SessionStore.KEY_INSTALLATION_ID) } }
    }

    /** The guides the enrolled user has seen on this phone: all, as for a returning user, unless a test asks for them. */
    open val guidesSeen: Collection<Guide> get() = Guide.entries

    /** Signs up and enrols [email] (and first the [others]) on this device; its client is returned. */
    fun enrol(email: String, vararg others: String): ControlPlaneApi =
        signedIn(app, backend, *others, email).let { (api, store) ->
            session = store
            runBlocking { GuideProgressImpl(AppPreferences(app)).run { guidesSeen.forEach { markSeen(it) } } }
            api
        }

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    /** Launches the app on a nibi:// [link]. */
    fun open(link: String) = launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName))

    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String) = compose.waitUntil(30_000) { shown(text) }

    fun waitGone(text: String) = compose.waitUntil(30_000) { !shown(text) }

    fun waitForTag(tag: String) = compose.waitUntil(30_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /** How a shown label reads: the contrast of the lightest and darkest pixels across the middle of [node] (its ink and what is behind it). */
    fun labelContrast(node: SemanticsNodeInteraction): Float {
        val image = node.captureToImage().toPixelMap()
        val middle = (image.width / 4 until image.width * 3 / 4).flatMap { x -> (image.height / 4 until image.height * 3 / 4).map { y -> image[x, y].luminance() } }
        return (middle.max() + 0.05f) / (middle.min() + 0.05f)
    }

    /**
     * [email] enrols, makes a group and opens a new page in it from the conversation by the chooser's [row], after
     * [choose] ran on the chooser; the group's id is returned.
     */
    fun newPage(email: String, row: String = "Blank paper", choose: () -> Unit = {}): String {
        val conversationId = runBlocking { enrol(email).createGroup(CreateGroupRequestDto("Pages")) }.conversationId
        open("nibi://conversation/$conversationId")
        newPageHere(row, choose)
        return conversationId
    }

    /** From the conversation on screen: the new-note button, [choose] on the chooser, then its [row]; the page is open. */
    fun newPageHere(row: String = "Blank paper", choose: () -> Unit = {}) {
        waitForTag("conversation.new-note")
        compose.onNodeWithTag("conversation.new-note").performClick()
        waitFor(row)
        choose()
        compose.onNodeWithText(row).performClick()
        waitForTag("centreTool")
    }

    /** Waits for [done], letting the app's main-thread steps (the poster's answers among them) run meanwhile. */
    fun idleUntil(timeoutMillis: Long = 30_000, done: () -> Boolean) = compose.waitUntil(timeoutMillis) {
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        done()
    }

    /** Runs [worker] once, as WorkManager runs it when its constraints (the network) are met. */
    fun runWorker(worker: Class<out ListenableWorker>) {
        val done = TestListenableWorkerBuilder.from(app, worker).setWorkerFactory(app.workManagerConfiguration.workerFactory).build().startWork()
        settle { done.isDone }
    }

    /**
     * Waits for a page posted into [conversationId] to reach the server, then for the outbox to send its revision, as
     * WorkManager runs the worker once the network is up; the note on the server is returned.
     */
    fun awaitPosted(conversationId: String): Note {
        idleUntil { backend.state.notes.values.any { it.conversationId == conversationId } }
        val note = backend.state.notes.values.single { it.conversationId == conversationId }
        sendOutboxUntil { note.revisions.isNotEmpty() }
        return note
    }

    /** Runs the outbox, as WorkManager runs it once the network is up, until [done]. */
    fun sendOutboxUntil(done: () -> Boolean) = compose.waitUntil(30_000) {
        runWorker(OutboxWorker::class.java)
        done()
    }

    /** Launches on home and opens settings. */
    fun openSettings() {
        launch()
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Settings").performClick()
        waitFor("Edit name")
    }

    companion object {
        lateinit var backend: LocalBackend

        // Before the application is made, so every base URL points at the replacement server.
        @BeforeClass @JvmStatic fun startBackend() { backend = LocalBackend().start() }

        @AfterClass @JvmStatic fun stopBackend() = backend.shutdown()
    }
}
