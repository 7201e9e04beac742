/*
 * Checks SessionStore's installation id, enrollment and reauthentication flag in one test. The
 * installation id is fixed by the first call. saveEnrollment changes the store's counter.
 * markNeedsReauthentication takes effect only if it is given the counter's current value, which
 * keeps a request read before a change of identity from revoking the new one.
 */
package app.pritanix.data.identity

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionStoreTest {
    // One test: the DataStore behind Context.sessionStore is a process-wide singleton.
    @Test fun enrollmentIsHiddenWhileReauthenticationIsPendingAndStaleFlagsAreDropped() = runBlocking {
        val store = SessionStore(ApplicationProvider.getApplicationContext())
        // The argument is used only on the first call; later calls return the stored id.
        assertEquals("first", store.installationId("first"))
        assertEquals("first", store.installationId("second"))
        assertNull(store.enrollment())

        val alice = Enrollment("uid-a", "user-a", "device-a")
        store.saveEnrollment(alice)
        assertEquals(alice, store.enrollment())
        assertEquals("user-a", store.session.first())

        // A request read before a change of identity is ignored.
        val stale = store.counter.get()
        // Saving a different enrollment moves the counter past stale, so the mark that follows is
        // ignored.
        store.saveEnrollment(Enrollment("uid-b", "user-b", "device-b"))
        store.markNeedsReauthentication(stale)
        assertEquals("user-b", store.enrollment()?.userId)

        // With the current counter value the mark takes effect: enrollment reads null,
        // lastEnrollment keeps user-b, and the snapshot reports revoked.
        store.markNeedsReauthentication(store.counter.get())
        assertNull(store.enrollment())
        assertEquals("user-b", store.lastEnrollment()?.userId)
        assertEquals(true, store.snapshots.first().revoked)

        // Saving again clears the flag.
        store.saveEnrollment(alice)
        assertEquals(alice, store.enrollment())
    }
}
