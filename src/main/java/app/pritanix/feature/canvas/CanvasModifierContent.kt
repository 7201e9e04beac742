/*
 * Wraps a modifier and a classId into a composable lambda that, when invoked, passes the modifier
 * to one of six composables, chosen by classId, inside the caller's composer.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.pritanix.core.ui.nibi.PaletteLine
import app.pritanix.feature.conversations.RetrySpinner
import app.pritanix.feature.invitations.LegalLine
import app.pritanix.feature.invitations.ScanFrame

private class CanvasModifierContent(
    private val modifier: Modifier,
    private val classId: Byte,
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Values 0 to 4 select a specific composable, and every other value, negatives included,
        // falls through to ScanFrame; the first three branches pass 1 to updateChangedFlags and
        // the last three pass 0b111.
        when (classId.toInt()) {
            0 -> CutAlign.NoRendererNotice(modifier, composer, updateChangedFlags(1))
            1 -> PaletteLine(modifier, composer, updateChangedFlags(1))
            2 -> SwipeUpHint(modifier, composer, updateChangedFlags(1))
            3 -> RetrySpinner(modifier, composer, updateChangedFlags(0b111))
            4 -> LegalLine(modifier, composer, updateChangedFlags(0b111))
            else -> ScanFrame(modifier, composer, updateChangedFlags(0b111))
        }
    }
}
