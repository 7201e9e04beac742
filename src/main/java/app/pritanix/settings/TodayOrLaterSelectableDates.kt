/*
 * Lets a Material date picker select only times at or after the given today value, in
 * milliseconds.
 */
package app.pritanix.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates

class TodayOrLaterSelectableDates(private val today: Long) : SelectableDates {
        @OptIn(ExperimentalMaterial3Api::class)
        override fun isSelectableDate(utcTimeMillis: Long): Boolean = utcTimeMillis >= today
    }
