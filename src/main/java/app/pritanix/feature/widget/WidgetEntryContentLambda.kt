/*
 * Captures every argument of WidgetEntryScreen, including the view model, so the screen can later
 * be composed through invoke with exactly those values in the same order.
 */
package app.pritanix.feature.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class WidgetEntryContentLambda(
    private val noteId: String,
    private val title: String,
    private val compact: Boolean,
    private val onDrawingChange: (DrawingModel) -> Unit,
    private val onTextChange: (String) -> Unit,
    private val onBack: () -> Unit,
    private val modifier: Modifier,
    private val content: (DrawingModel, String, androidx.compose.ui.unit.DpSize) -> Unit,
    private val onDone: () -> Unit,
    private val viewModel: WidgetEntryViewModel,
) {
    @Composable fun invoke() { WidgetEntryScreen(noteId, title, compact, onDrawingChange, onTextChange, onBack, modifier, content, onDone, viewModel) }
}
