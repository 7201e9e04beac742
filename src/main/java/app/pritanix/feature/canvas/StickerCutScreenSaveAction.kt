/*
 * Wraps the save step of the sticker cut screen as a no-argument callable, passing the captured
 * view model, callback, saving flag and angle to stickerCutScreenSave.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Runs the save step of StickerCutScreen. */
class StickerCutScreenSaveAction(
    private val viewModel: StickerStudioViewModel,
    private val onDone: (Any?) -> Unit,
    private val saving: MutableState<Boolean>,
    private val angle: State<Float>,
) : Function0<Unit> {
    override fun invoke() = stickerCutScreenSave(viewModel, onDone, saving, angle)
}
