/*
 * Supplies the composable bodies and restart calls of the new-note paper screen as one function
 * object, with classId picking the branch. Every branch reads the NewNoteChoice it was built with.
 * Branches 0, 4 and the default take the composer and change flags and may skip their group, while
 * 1, 2 and 3 re-enter PaperPicker or PaperRow with the restart flag set. Branch 4 lays out the
 * style grid and wires its callbacks to NewNoteScreenKtExternalSyntheticLambda16 and
 * NewNoteScreenKtExternalSyntheticLambda17, which write back into the same NewNoteChoice.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

// Composable content lambdas of the new-note screen, selected by classId.
@Suppress("UNCHECKED_CAST")
class NewNoteScreenKtExternalSyntheticLambda1(val choice: NewNoteChoice, val classId: Byte) : Function2<Any?, Any?, Any?> {

    /**
     * The middle Int is accepted and dropped, so both constructors build the same object.
     */
    constructor(choice: NewNoteChoice, ignored: Int, classId: Byte) : this(choice, classId)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (classId.toInt()) {
            0 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // The body runs only when shouldExecute allows it. When the low two flag bits
                // equal 2 and the composer may skip, the whole group is skipped instead.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    MaskEdge.PaperRow(choice, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val composer = p1 as GapComposer
                // On this restart path the second argument is ignored, and updateChangedFlags(1)
                // sets the force bit so PaperPicker recomposes rather than skips.
                MaskEdge.PaperPicker(choice, composer, Updater.updateChangedFlags(1))
                return unit
            }
            2 -> {
                val composer = p1 as GapComposer
                MaskEdge.PaperPicker(choice, composer, Updater.updateChangedFlags(1))
                return unit
            }
            3 -> {
                val composer = p1 as GapComposer
                MaskEdge.PaperRow(choice, composer, Updater.updateChangedFlags(1))
                return unit
            }
            4 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val paper = choice.paper
                    val style = choice.style
                    val choiceChanged = composer.changed(choice)
                    var onPickStyle = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The callback is rebuilt only when choice differs or the slot is still empty.
                    // Otherwise the remembered instance is reused, so PaperStyleGrid sees a stable
                    // lambda across recompositions.
                    if (choiceChanged || onPickStyle === empty) {
                        // Picking a style stores it in choice.style and closes the style picker.
                        onPickStyle = NewNoteScreenKtExternalSyntheticLambda16(choice, 1)
                        composer.updateRememberedValue(onPickStyle)
                    }
                    val choiceChanged1 = composer.changed(choice)
                    var onDismiss = composer.rememberedValue()
                    if (choiceChanged1 || onDismiss === empty) {
                        // Dismissal closes the style picker without touching the style.
                        onDismiss = NewNoteScreenKtExternalSyntheticLambda17(choice, 2)
                        composer.updateRememberedValue(onDismiss)
                    }
                    CutAlign.PaperStyleGrid(paper, style, onPickStyle as Function1<String, Unit>,
                        onDismiss as Function0<Unit>, Modifier.fillMaxSize(1.0f), null, composer, 24576)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    MaskEdge.PaperRow(choice, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
