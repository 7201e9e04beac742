/*
 * Re-invokes NewNoteScreen with the captured arguments when the composer restarts its scope; the
 * second argument is ignored.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

// Restarts NewNoteScreen with the captured arguments.
class NewNoteScreenKtExternalSyntheticLambda3(
    val function: Function0<*>,
    val function1: Function0<*>,
    val function2: Function2<*, *, *>,
    val function3: Function0<*>,
    val modifier: Modifier,
    val flag: Boolean,
    val text: String,
    val function4: Function0<*>,
    val changed: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // Or-ing in 1 forces the restarted NewNoteScreen to run even when the other flags would
        // let it skip.
        val changedFlags = Updater.updateChangedFlags(changed or 1)
        MaskEdge.NewNoteScreen(function, function1, function2, function3, modifier, flag, text, function4, composer,
            changedFlags)
        return Unit
    }
}
