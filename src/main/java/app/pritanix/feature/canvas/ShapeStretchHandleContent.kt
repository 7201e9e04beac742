/*
 * Composable content lambda that forwards the stored size, start point, stroke width, enabled flag
 * and stretch callbacks to CutAlign.ShapeStretchHandle_uP8QD18. The changed argument is ignored;
 * changedBits with its lowest bit forced on goes through Updater.updateChangedFlags.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import kotlin.Unit

class ShapeStretchHandleContent(
    private val packedSize: Long,
    private val startX: Float,
    private val startY: Float,
    private val strokeWidth: Float,
    private val enabled: Boolean,
    private val onStretch: (Float, Float) -> Unit,
    private val onStretchEnd: () -> Unit,
    private val changedBits: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        CutAlign.ShapeStretchHandle_uP8QD18(
            packedSize, startX, startY, strokeWidth, enabled, onStretch, onStretchEnd, composer,
            Updater.updateChangedFlags(changedBits or 0x00000001)
        )
    }
}
