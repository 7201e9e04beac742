/*
 * Re-invokes NewNoteChooser_gn5x_sU with every argument captured at construction, serving as the
 * composer's restart callback. Only the composer from the first argument is used.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

// Restarts NewNoteChooser with the captured arguments.
class NewNoteScreenKtExternalSyntheticLambda2(
    val function: Function0<*>,
    val function1: Function0<*>,
    val function2: Function2<*, *, *>,
    val function3: Function0<*>,
    val modifier: Modifier,
    val flag: Boolean,
    val flag1: Boolean,
    val flag2: Boolean,
    val floatValue: Float,
    val longValue: Long,
    val floatValue1: Float,
    val flag3: Boolean,
    val text: String,
    val changed: Int,
    val changed1: Int,
    defaultMask: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The mask is stored as a Short and widened back with toInt when passed on, so only its low 16
     * bits survive.
     */
    val defaultMask: Short = defaultMask.toShort()

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // The first flag word gets the force bit (value 1) before updateChangedFlags so the
        // restarted call runs. The second word is passed on without it.
        val changedFlags = Updater.updateChangedFlags(changed or 1)
        val changedFlags1 = Updater.updateChangedFlags(changed1)
        MaskEdge.NewNoteChooser_gn5x_sU(function, function1, function2, function3, modifier, flag, flag1, flag2,
            floatValue, longValue, floatValue1, flag3, text, composer, changedFlags, changedFlags1, defaultMask.toInt())
        return Unit
    }
}
