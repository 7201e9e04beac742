/*
 * Applies an animated value from the state to a graphics layer, a draw scope or an offset, chosen
 * by classId. Most branches read a Number and set alpha, translation, rotation or scale. Branch 3
 * draws an ImageBitmap only when one is present. Branch 5 turns a Rect's top-left corner into a
 * rounded IntOffset and is the only branch that returns something other than Unit.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlin.math.sin

class CanvasScreenLambda53(
    private val state: State<Any?>,
    // Selects which of the merged lambda bodies this instance runs.
    private val classId: Byte,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                val scope = p1 as GraphicsLayerScope
                scope.alpha = 1f - (state.value as Number).toFloat()
            }
            1 -> {
                (p1 as GraphicsLayerScope).alpha = (state.value as Number).toFloat()
            }
            2 -> {
                val scope = p1 as GraphicsLayerScope
                // The lift is 6 dp in pixels, made negative so the layer moves up. At value 0.5
                // and density 2 the layer moves -6 px and alpha is sin(0.5π)·0.65+0.35 = 1.0; at
                // value 0, alpha is 0.35.
                val pushUpPx = -(scope.density * 6f)
                scope.translationY = (state.value as Number).toFloat() * pushUpPx
                scope.alpha = sin((state.value as Number).toFloat() * 3.1415927f).coerceIn(0f, 1f) * 0.65f + 0.35f
            }
            3 -> {
                val scope = p1 as DrawScope
                val image = state.value as ImageBitmap?
                if (image != null) {
                    scope.drawImage(image)
                }
            }
            4 -> {
                val scope = p1 as GraphicsLayerScope
                scope.rotationZ = (state.value as Number).toFloat()
            }
            5 -> {
                p1 as Density
                val left = (state.value as Rect).left.roundToInt()
                return IntOffset(left, (state.value as Rect).top.roundToInt())
            }
            else -> {
                val scope = p1 as GraphicsLayerScope
                // Only alpha and scale use the clamped progress; the translation uses the raw
                // value. At 0 the layer sits 70 dp up, is transparent and has scale 1.25. At 1 it
                // rests in place at scale 1.
                val progress = (state.value as Number).toFloat().coerceIn(0f, 1f)
                scope.alpha = progress
                scope.translationY = (1f - (state.value as Number).toFloat()) * -(scope.density * 70f)
                val settleScale = (1f - progress) * 0.25f + 1f
                scope.scaleX = settleScale
                scope.scaleY = settleScale
            }
        }
        return Unit
    }
}
