/*
 * Case 0 records where a layout sits in the window; any other classId draws each non-null tile's
 * layer into the given DrawScope, shifted relative to that stored origin.
 */
package app.pritanix.feature.conversations

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.LayoutCoordinates
import kotlin.Unit

class HomeScreenLambda14(
    val tiles: PulledTiles,
    val classId: kotlin.Byte,
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (classId.toInt()) {
        0 -> {
            tiles.origin = (p1 as LayoutCoordinates).localToWindow(Offset.Zero)
            Unit
        }
        else -> {
            val scope = p1 as DrawScope
            for (tile in tiles.sources.values) {
                val pulled = tile.invoke()
                if (pulled == null) continue
                val dx = pulled.at.x - tiles.origin.x
                val dy = pulled.at.y - tiles.origin.y
                // The shift is the tile's window position minus the origin, so at (120, 300) with
                // origin (20, 100) the layer lands at (100, 200); the finally undoes the shift
                // even if drawLayer throws.
                scope.drawContext.transform.translate(left = dx, top = dy)
                try {
                    scope.drawLayer(pulled.layer)
                } finally {
                    scope.drawContext.transform.translate(left = -dx, top = -dy)
                }
            }
            Unit
        }
    }
}
