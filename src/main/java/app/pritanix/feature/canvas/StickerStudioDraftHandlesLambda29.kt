/*
 * Captures the nine arguments of one CutDraftHandles call and, each time it is invoked with a
 * composer, repeats that call with the stored draft, geometry, scale and drag callbacks.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.geometry.Rect

/** Restarts the CutDraftHandles composable. */
class StickerStudioDraftHandlesLambda29(
    private val draft: CutDraft,
    private val offset: Long,
    private val imageRect: Rect,
    private val mask: StickerMask,
    private val scale: Float,
    private val onHandleDrag: Function2<*, *, *>,
    private val onBodyDrag: Function2<*, *, *>,
    private val onDragStart: Function0<*>,
    private val onDragEnd: Function0<*>,
    @Suppress("UNUSED_PARAMETER") changedFlags: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be a GapComposer or the cast throws; p2 is never read.
        val composer = p1 as GapComposer
        // The changedFlags passed to the constructor is ignored. Every replay uses flags derived
        // from 4097 (0x1001) instead.
        val updateChangedFlags = Updater.updateChangedFlags(4097)
        StickerStudioKt.CutDraftHandles_p3w3uI0(draft, offset, imageRect, mask, scale, onHandleDrag, onBodyDrag,
            onDragStart, onDragEnd, composer, updateChangedFlags)
        // The composable's result is discarded, so the caller always gets Unit.
        return Unit
    }
}
