/*
 * Holds every argument of a CanvasScreen call so it can be run again later with a composer,
 * passing the stored values and recalculated flag integers to CutAlign.CanvasScreen.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

class CanvasScreenLambda(
        val text: String,
        val modifier: Modifier,
        val label: String,
        val hint: String,
        val placeholder: String,
        val onTextChange: (String) -> Unit,
        val onBack: () -> Unit,
        val onDone: () -> Unit,
        val newNoteStart: NewNoteStart,
        val onDismiss: () -> Unit,
        val enabled: Boolean,
        val visible: Boolean,
        val viewModel: CanvasViewModel,
        val changed: Int,
        val changed1: Int,
        val extra: Int,
        val classId: Byte) : Function2<GapComposer, Int, Unit> {

    /**
     * The p2 argument is ignored. Only the composer p1 is passed on.
     */
    override fun invoke(p1: GapComposer, p2: Int) {
        // The lowest bit is set before conversion, so changed 4 becomes 5. changed1 on the next
        // line is converted without change.
        val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
        val updateChangedFlags2 = Updater.updateChangedFlags(changed1)
        // The arguments are positional, so their order must match CutAlign.CanvasScreen's
        // parameters: the composer comes after viewModel, and extra goes last, unconverted.
        CutAlign.CanvasScreen(
            text,
            modifier,
            label,
            hint,
            placeholder,
            onTextChange,
            onBack,
            onDone,
            newNoteStart,
            onDismiss,
            enabled,
            visible,
            viewModel,
            p1,
            updateChangedFlags,
            updateChangedFlags2,
            extra)
      }
}
