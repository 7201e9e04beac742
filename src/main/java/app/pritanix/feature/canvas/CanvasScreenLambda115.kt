/*
 * Renders the band title when classId is 0 and the drawing-now mark for any other classId, for one
 * label and modifier. The changed parameter is not stored, and each call converts a fixed flag of
 * 1.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import app.pritanix.feature.conversations.DrawingNowMark

class CanvasScreenLambda115(
    private val label: String,
    private val modifier: Modifier,
    changed: Int,
    // Selects which of the merged lambda bodies this instance runs.
    private val classId: Byte,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        when (classId.toInt()) {
            0 -> CutAlign.BandTitle(label, modifier, composer, Updater.updateChangedFlags(1))
            else -> DrawingNowMark(label, modifier, composer, Updater.updateChangedFlags(1))
        }
        return Unit
    }
}
