/*
 * Composable slot that hands an optional builder a NewNoteChooserSlot made from the label,
 * selection flag and size. The slot's click handler is remembered from the shared state. Changed
 * bits for the three inputs are worked out first, so the body can be skipped when none of them
 * changed.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import app.pritanix.settings.AppInfoLambda2
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function5

/**
 * Renders the optional new-note chooser slot with a [NewNoteChooserSlot]
 * built from the label, selection state and size it is given.
 */
class HomeScreenLambda3(
    private val makeNewNote: Function3<Any?, Any?, Any?, Any?>?,
    private val state: MutableState<Any?>,
) : Function5<Any?, Any?, Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
        val label = p1 as String
        val selected = p2 as Boolean
        val size = p3 as Dp
        val composer = p4 as GapComposer
        val changed = p5 as Int
        // Each input is checked with composer.changed only when its caller bits are clear: mask 6
        // for the label, 0x30 for selected and 0x180 for the size. The larger value is recorded on
        // change, e.g. a changed label adds 4.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(label)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(selected)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.changed(size.value)) 256 else 128)
        }
        if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
            val slot = makeNewNote
            // The null and non-null branches use different group keys so their slot contents never
            // mix; composer.end closes whichever group was opened.
            if (slot == null) {
                composer.startReplaceGroup(-1774676843)
            } else {
                composer.startReplaceGroup(81299692)
                val sizeValue = size.value
                val stateChanged = composer.changed(state)
                var remembered = composer.rememberedValue()
                // Rebuilt only when the state instance changes or nothing is stored yet, so
                // recomposition reuses the same handler.
                if (stateChanged || remembered === Composer.Empty) {
                    remembered = AppInfoLambda2(state, 7)
                    composer.updateRememberedValue(remembered)
                }
                val onClick = remembered as Function0<Unit>
                slot.invoke(NewNoteChooserSlot(label, selected, sizeValue, false, onClick), composer, 0)
            }
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
