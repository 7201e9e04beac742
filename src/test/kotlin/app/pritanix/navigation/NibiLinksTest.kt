/*
 * Checks which view intents NibiLinks.admits lets through. Well-formed invite and join links,
 * other nibi hosts, web links and an intent with no data pass. A join with no code is refused, and
 * so is an invite token that is empty, has several segments, carries a query or is too long.
 */
package app.pritanix.navigation

import android.app.Application
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NibiLinksTest {
    /**
     * The link is parsed into the intent's data, or left out when null, so each assertion hands
     * admits exactly one URI or none.
     */
    private fun admits(link: String?) = NibiLinks.admits(Intent(Intent.ACTION_VIEW, link?.let(Uri::parse)))

    @Test fun admitsWellFormedAndInternalLinks() {
        assertTrue(admits("nibi://invite/Ab-3_x.9"))
        assertTrue(admits("nibi://join/code42"))
        assertTrue(admits("nibi://invite"))
        assertTrue(admits("nibi://conversation/7"))
        assertTrue(admits("https://example.org/x"))
        assertTrue(admits(null))
    }

    @Test fun rejectsMalformedInvitationsAndJoins() {
        assertFalse(admits("nibi://join"))
        assertFalse(admits("nibi://invite/"))
        assertFalse(admits("nibi://invite/a/b"))
        assertFalse(admits("nibi://join/a?b=c"))
        // The token's characters alone are allowed, so only its 4097-character length can cause
        // this refusal.
        assertFalse(admits("nibi://invite/" + "a".repeat(4097)))
    }
}
