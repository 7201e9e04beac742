/*
 * Checks the erase-owed flag that AppPreferences keeps for usage sharing. Switching sharing off
 * owes an erase only if it was on before, and switching it back on clears the debt.
 */
package app.pritanix.data.preferences

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppPreferencesTest {
    @Test fun turningUsageSharingOffOwesAnEraseOnlyAfterItWasOn() = runBlocking {
        val preferences = AppPreferences(ApplicationProvider.getApplicationContext())
        preferences.setUsageSharingSynced(false)
        // Sharing was never on, so turning it off owes nothing.
        assertEquals(false, preferences.usageEraseOwed.first())
        preferences.setUsageSharingSynced(true)
        preferences.setUsageSharingSynced(false)
        // On then off owes an erase, and sharing itself reads off.
        assertEquals(true, preferences.usageEraseOwed.first())
        assertEquals(false, preferences.usageSharing.first())
        preferences.setUsageSharingSynced(true)
        assertEquals(false, preferences.usageEraseOwed.first())
    }
}
