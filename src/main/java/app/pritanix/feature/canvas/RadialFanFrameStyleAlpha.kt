/*
 * Sets the layer alpha to the value radialFanAlphaOf derives from the map for FRAME_STYLE.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.GraphicsLayerScope

class RadialFanFrameStyleAlpha(
    private val map: LinkedHashMap<FanRow, Float>,
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(scope: GraphicsLayerScope) {
        scope.alpha = radialFanAlphaOf(map, FanRow.FRAME_STYLE)
    }
}
