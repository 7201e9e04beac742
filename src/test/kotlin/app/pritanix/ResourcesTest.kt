/*
 * Runs with a plain Application instead of the app's own, so only resource lookup is exercised:
 * package name, string, plural and ids from two library R classes.
 */
package app.pritanix

import android.app.Application
import android.content.Context
import app.pritanix.staging.R
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The aapt-made R classes of the app and of the libraries resolve against the resources APK. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test fun appAndLibraryResources() {
        assertEquals("app.pritanix.staging", ctx.packageName)
        assertEquals("Nibi", ctx.getString(R.string.app_name))
        assertEquals("3-day streak", ctx.resources.getQuantityString(R.plurals.streak_days, 3, 3))
        val id = androidx.core.R.id.tag_accessibility_actions
        // The library's id resolves under the app's package name, so library resources are merged
        // into the app's table.
        assertEquals("app.pritanix.staging:id/tag_accessibility_actions", ctx.resources.getResourceName(id))
        // Only non-empty text is required here, not any particular wording.
        assertNotEquals("", ctx.getString(androidx.compose.ui.R.string.default_error_message))
    }
}
