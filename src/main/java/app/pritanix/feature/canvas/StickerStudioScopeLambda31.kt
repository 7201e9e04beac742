/*
 * Runs as a graphicsLayer block: kind 0 serves the shape-kind row and kind 3 the size row, and the
 * alpha is read fresh from layout.alphaOf on each run.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.ReusableGraphicsLayerScope

/** Sets the layer alpha to the fan panel's alpha for one row, chosen by kind. */
class StickerStudioScopeLambda31(
    private val layout: FanPanelLayout,
    private val kind: Byte
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val layout = layout
        val scope = p1 as ReusableGraphicsLayerScope
        // Kinds 0, 1 and 2 map to SHAPE_KIND, BORDER_WIDTH and BORDER_COLOUR; any other kind, such
        // as 3, reads SIZE. The value from alphaOf must be a Number and is converted to Float.
        when (kind.toInt()) {
            0 -> scope.alpha = (layout.alphaOf.invoke(FanRow.SHAPE_KIND) as Number).toFloat()
            1 -> scope.alpha = (layout.alphaOf.invoke(FanRow.BORDER_WIDTH) as Number).toFloat()
            2 -> scope.alpha = (layout.alphaOf.invoke(FanRow.BORDER_COLOUR) as Number).toFloat()
            else -> scope.alpha = (layout.alphaOf.invoke(FanRow.SIZE) as Number).toFloat()
        }
    }
}
