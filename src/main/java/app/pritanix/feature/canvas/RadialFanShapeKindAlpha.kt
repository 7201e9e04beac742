package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import kotlin.jvm.functions.Function1

class RadialFanShapeKindAlpha(
    private val map: LinkedHashMap<FanRow, Float>,
) : Function1<ReusableGraphicsLayerScope, Unit> {

    /**
     * Reads the map on every call, so changes to the SHAPE_KIND alpha show without rebuilding
     * this.
     */
    override fun invoke(scope: ReusableGraphicsLayerScope) {
        scope.alpha = radialFanAlphaOf(map, FanRow.SHAPE_KIND)
    }
}
