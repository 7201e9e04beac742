/*
 * Re-invokes PaperSwatch__jt2gSs with the captured modifier, selection state, label, size and
 * click handler when its scope restarts.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

// Restarts PaperSwatch with the captured arguments.
class NewNoteScreenKtExternalSyntheticLambda30(
    val modifier: Modifier,
    val selected: Boolean,
    val label: String,
    val size: Float,
    val onClick: Function0<*>,
    ignored: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // The flags come from the constant 1 alone, so the restarted call is forced to run and the
        // constructor's last Int plays no part.
        val changedFlags = Updater.updateChangedFlags(1)
        MaskEdge.PaperSwatch__jt2gSs(modifier, selected, label, size, onClick, composer, changedFlags)
        return Unit
    }
}
