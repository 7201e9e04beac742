/*
 * Turns the chosen GIF kind into a no-argument click action that saves or shares it, depending on
 * the variant byte.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.note.GifKind

internal class NoteHistoryMakeGifAction(
    private val state: NoteHistoryUiState,
    private val model: NoteHistoryViewModel,
    private val variant: Byte,
) : () -> Unit {
    override fun invoke() {
        // Variant 0 asks for SAVE and every other value asks for SHARE. If state.gifKindChosen is
        // null, the call does nothing and makeGif is never called.
        when (variant.toInt()) {
            0 -> state.gifKindChosen?.let {
                model.makeGif(it, GifDestination.SAVE)
            }
            else -> state.gifKindChosen?.let {
                model.makeGif(it, GifDestination.SHARE)
            }
        }
    }
}
