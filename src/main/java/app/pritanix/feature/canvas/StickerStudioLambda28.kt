/*
 * Stores the seventeen arguments of one CutTools call and repeats that call whenever it is invoked
 * with a composer. The arguments cover mode, shape, edge, tolerance and brush size with their
 * change callbacks, an edge callback, the enabled state, and the undo, redo and done actions with
 * their availability.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

/** Restarts the CutTools composable. */
class StickerStudioLambda28(
    private val mode: CutMode,
    private val onModeChange: Function1<*, *>,
    private val shape: CutShape,
    private val onShapeChange: Function1<*, *>,
    private val edge: Float,
    private val onEdgeChange: Function1<*, *>,
    private val tolerance: Float,
    private val onToleranceChange: Function1<*, *>,
    private val edgeCallback: Function1<*, *>,
    private val enabled: Boolean,
    private val brushSize: Float,
    private val onBrushSizeChange: Function1<*, *>,
    private val canUndo: Boolean,
    private val onUndo: Function0<*>,
    private val canRedo: Boolean,
    private val onRedo: Function0<*>,
    private val onDone: Function0<*>,
    @Suppress("UNUSED_PARAMETER") changedFlags: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be a GapComposer or the cast throws; p2 is not read.
        val composer = p1 as GapComposer
        // The changedFlags given to the constructor is ignored. Every call uses flags derived from
        // 196609 (0x30001).
        val updateChangedFlags = Updater.updateChangedFlags(196609)
        StickerStudioKt.CutTools(mode, onModeChange, shape, onShapeChange, edge, onEdgeChange, tolerance,
            onToleranceChange, edgeCallback, enabled, brushSize, onBrushSizeChange, canUndo, onUndo, canRedo, onRedo,
            onDone, composer, updateChangedFlags)
        return Unit
    }
}
