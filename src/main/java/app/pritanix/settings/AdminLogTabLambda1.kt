/*
 * Re-invokes one of the two admin tabs with the captured model: class id 0 gives AdminLogTab, and
 * any other id gives AdminAnalyticsTab.
 */
package app.pritanix.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

internal class AdminLogTabLambda1(
    private val model: AdminAnalyticsViewModel,
    private val flags: Int,
    private val classId: Byte,
) : Function2<GapComposer, Int, Unit> {
    // Re-runs the tab on recomposition, with the forced-change bit set.
    override fun invoke(composer: GapComposer, changed: Int) {
        // The incoming changed value is ignored; the flags captured at the first call are reused
        // each time.
        when (classId.toInt()) {
            0 -> AdminLogTab(
                model = model,
                composer = composer,
                changed = Updater.updateChangedFlags(flags or 1),
            )

            else -> AdminAnalyticsTab(
                model = model,
                composer = composer,
                changed = Updater.updateChangedFlags(flags or 1),
            )
        }
    }
}
