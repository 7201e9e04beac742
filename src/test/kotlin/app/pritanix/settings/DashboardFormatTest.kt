/*
 * Pins DashboardFormat's English output: how a value is written for each DashboardUnit, how a raw
 * key is tidied into a label, and how a duration in seconds picks the largest unit it reaches.
 */
package app.pritanix.settings

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.domain.admin.DashboardUnit
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DashboardFormatTest {
    /**
     * Locale.ENGLISH fixes the grouping comma and decimal point the expected strings use.
     */
    private val format = DashboardFormat(ApplicationProvider.getApplicationContext(), Locale.ENGLISH)

    @Test fun valuesFollowTheirUnit() {
        // A null value prints a dash whatever its unit.
        assertEquals("–", format.value(null, DashboardUnit.PERCENT, null))
        assertEquals("1,234.5", format.value(1234.5, DashboardUnit.COUNT, null))
        // Below a second stays in milliseconds; from 1000 up it becomes a duration.
        assertEquals("250 ms", format.value(250.0, DashboardUnit.MILLIS, null))
        assertEquals("1.5 s", format.value(1500.0, DashboardUnit.MILLIS, null))
        // One fraction digit below 10, none from 10 up.
        assertEquals("3.1%", format.value(3.14, DashboardUnit.PERCENT, null))
        assertEquals("43%", format.value(42.7, DashboardUnit.PERCENT, null))
        // The raw text leads a money value.
        assertEquals("EUR 3", format.value(3.0, DashboardUnit.MONEY, "EUR"))
        // Underscores become spaces and only the first letter is capitalised.
        assertEquals("New metric", format.tidy("new_metric"))
    }

    @Test fun durationsPickTheLargestUnitReached() {
        // duration takes seconds: 90 is 1.5 min, 7200 is 2 h, and 30 × 86,400 = 2,592,000 is 30 d.
        assertEquals("59 s", format.duration(59.0))
        assertEquals("1.5 min", format.duration(90.0))
        assertEquals("2 h", format.duration(7200.0))
        assertEquals("30 d", format.duration(30 * 86_400.0))
    }
}
