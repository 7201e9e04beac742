/*
 * Sets a graphics layer's alpha to the value radialFanAlphaOf derives from the map for SHAPE_KIND.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.GraphicsLayerScope

class RadialFanShapeKindAlpha(
    private val map: LinkedHashMap<FanRow, Float>,
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(scope: GraphicsLayerScope) {
        scope.alpha = radialFanAlphaOf(map, FanRow.SHAPE_KIND)
    }
}
