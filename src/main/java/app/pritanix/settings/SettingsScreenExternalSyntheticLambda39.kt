/*
 * Composes one of two cards from a captured flag, action and modifier. classId 0 builds ArtistCard
 * and any other id builds NewCard, each given fixed changed flags.
 */
package app.pritanix.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import app.pritanix.feature.widget.WidgetEntryScreenKt

class SettingsScreenExternalSyntheticLambda39(
    val flag: Boolean,
    val action: Function0<*>,
    val modifier: Modifier,
    flags: Int,
    val classId: Byte
) : Function2<Any?, Any?, Any?> {

    // classId selects which card is composed.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The second argument is never read, so both cards always receive the fixed flags below,
        // whatever the caller passes.
        val composer = p1 as GapComposer
        when (classId.toInt()) {
            0 -> AppInfoKt.ArtistCard(Updater.updateChangedFlags(385), composer, modifier, action, flag)
            else -> WidgetEntryScreenKt.NewCard(Updater.updateChangedFlags(1), composer, modifier, action, flag)
        }
        return Unit
    }
}
