/*
 * Exercises AdminViewModel and AdminAnalyticsViewModel against a LocalBackend started for each
 * test instance. Each test signs in through signedIn and drives the models with settle, which
 * polls the main looper. The cases are an owner's grant that is asked, changed and confirmed; an
 * account with no role; a grant the server refuses; and an analytics load superseded by another
 * period. After each test the session is revoked and the server shut down, leaving the
 * process-wide session store as other tests expect.
 */
package app.pritanix.settings

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.admin.AdminRepositoryImpl
import app.pritanix.data.identity.SessionStore
import app.pritanix.domain.admin.AdminRole
import app.pritanix.staging.R
import app.pritanix.stubs.backend.LocalBackend
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.abs

/** The admin console's confirm flow against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdminViewModelTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server.
     */
    private val backend = LocalBackend().start()

    /**
     * Kept so stop can revoke the session even when a test fails partway.
     */
    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    @Test fun aGrantIsAskedThenConfirmedAndCountedFromNow() {
        // The last address, ann, is the one signed in; bob exists only to be found and granted.
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "bob@x.org", "ann@x.org")
        session = store
        // The role is given on the server before the model is built, so its first load already
        // sees an owner.
        backend.makeOwner("ann@x.org")
        val model = AdminViewModel(AdminRepositoryImpl(api, Dispatchers.IO))
        settle { !model.uiState.value.loading }
        assertEquals(AdminRole.OWNER, model.uiState.value.summary?.role)
        assertNotNull(runBlocking { api.profile() }.role)
        // A search fetches the first page again once typing pauses.
        model.search("bo")
        // Advancing the main clock 300 ms lets the search's typing pause elapse before settle
        // waits for the single match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        settle { model.uiState.value.people.size == 1 }
        val bob = model.uiState.value.people.single { it.displayName == "Bob" }

        // Asked for a year, changed to a month: nothing is sent until confirmed.
        model.ask(AdminQuestion.Give(bob.userId, GrantLength.YEAR, null))
        model.chooseLength(GrantLength.MONTH, null)
        // Asking and changing the length only stage a question, so bob still shows no grant.
        assertNull(model.uiState.value.people.first { it.userId == bob.userId }.grant)
        val now = System.currentTimeMillis()
        model.confirm()
        settle { model.banner.value != null && model.uiState.value.people.first { it.userId == bob.userId }.grant != null }
        assertEquals(R.string.admin_done_again, model.banner.value)
        assertNull(model.uiState.value.question)
        val until = model.uiState.value.people.first { it.userId == bob.userId }.grant!!.expiresAt!!
        // A month is counted as 30 days from confirming: now plus 30 × 86,400,000 = 2,592,000,000
        // ms, give or take one minute.
        assertTrue(abs(until - (now + 30L * 86_400_000L)) < 60_000L)
    }

    @Test fun anAccountWithoutARoleGetsNothing() {
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "cat@x.org")
        session = store
        val model = AdminViewModel(AdminRepositoryImpl(api, Dispatchers.IO))
        settle { !model.uiState.value.loading }
        assertTrue(model.uiState.value.failed)
        assertNull(model.uiState.value.summary)
        assertTrue(model.uiState.value.people.isEmpty())
    }

    /** A Give for a day already past is refused (a code with no message of its own): no success banner, and the failure shows. */
    @Test fun aRefusedGrantShowsNoSuccess() {
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "dan@x.org")
        session = store
        backend.makeOwner("dan@x.org")
        val model = AdminViewModel(AdminRepositoryImpl(api, Dispatchers.IO))
        settle { !model.uiState.value.loading }
        // DATE with 0L asks for an expiry at the epoch, long past; the only person listed is dan
        // himself.
        model.ask(AdminQuestion.Give(model.uiState.value.people.single().userId, GrantLength.DATE, 0L))
        model.confirm()
        // Waits for the confirm to end either way, so the null banner reflects a finished request.
        settle { !model.uiState.value.working }
        assertNull(model.banner.value)
        assertTrue(model.uiState.value.failed)
    }

    /** A dashboards load superseded by another period while in flight: the new period's dashboards come, without a failure. */
    @Test fun aSupersededAnalyticsLoadIsNoFailure() {
        val (api, store) = signedIn(ApplicationProvider.getApplicationContext(), backend, "eve@x.org")
        session = store
        backend.makeOwner("eve@x.org")
        val model = AdminAnalyticsViewModel(AdminRepositoryImpl(api, Dispatchers.IO))
        // The server holds both requests until the first load has ended its cancellation.
        synchronized(backend.state) {
            model.loadAnalytics()
            // The in-flight load is captured before selectDays replaces it, so the test can wait
            // for this first one to end.
            val first = model.loading!!
            model.selectDays(7)
            // Because settle runs inside the lock, the server cannot answer either request before
            // the first load has completed.
            settle { first.isCompleted }
        }
        settle { !model.analytics.value.loading }
        assertFalse(model.analytics.value.failed)
        // Seven days shows the later period's load is the one whose result stays.
        assertEquals(7, model.analytics.value.dashboards?.days)
    }
}
