package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState

/**
 * Thin `() -> Unit` that delegates to the canvas screen's leave handling.
 */
internal class CanvasLeaveAction(
    private val model: CanvasViewModel,
    private val goBack: () -> Unit,
    private val leaving: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This class keeps no state; every call forwards the same three captured values.
     */
    override fun invoke() { CutAlign.`CanvasScreen$leave`(model, goBack, leaving) }
}
