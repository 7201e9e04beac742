/*
 * A no-argument action that picks the GIF kind on the view model. Variant 0 chooses REPLAY and any
 * other byte chooses REVISIONS.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.note.GifKind

internal class NoteHistoryPageActions(
    private val model: NoteHistoryViewModel,
    private val variant: Byte,
) : () -> Unit {
    override fun invoke() {
        when (variant.toInt()) {
            0 -> model.chooseGifKind(GifKind.REPLAY)
            else -> model.chooseGifKind(GifKind.REVISIONS)
        }
    }
}
