/*
 * Maps a captured pair of x and y factors either to a rounded pixel offset or to an edited
 * Sticker, with classId choosing the edit. The Sticker edits return changed copies, never mutate
 * their input, and clamp results to fixed ranges. Width stays within 0.05 to 1.5, the center stays
 * within 0 to 1, and rotation stays within 0 to 360 degrees.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.unit.IntOffset
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Sticker
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

class FrameWheelKtExternalSyntheticLambda11(
    @JvmField val x: Float,
    @JvmField val y: Float,
    @JvmField val classId: Byte,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                // Rounding goes to the nearest integer, for example x 2.6 and y -1.4 give
                // IntOffset(3, -1).
                return IntOffset(x.roundToInt(), y.roundToInt())
            }
            1 -> {
                var sticker = p1 as Sticker
                val width = sticker.width
                val shape = sticker.shape
                // NaN fails both comparisons and an infinite factor fails its own, so these
                // inputs, like a sticker without a shape, return the sticker unchanged.
                if (shape != null && abs(x) <= Float.MAX_VALUE && abs(y) <= Float.MAX_VALUE) {
                    // The width is scaled by x and then clamped, for example 0.4 times 2 gives
                    // 0.8, while 0.4 times 5 gives 2.0, which becomes 1.5.
                    val coerceIn = (x * width).coerceIn(0.05f, 1.5f)
                    // Lines only scale their length; other shapes update their aspect ratio too.
                    sticker = if (shape.kind == ShapeKind.LINE) {
                        sticker.copy(width = coerceIn)
                    } else {
                        sticker.copy(
                            width = coerceIn,
                            aspectRatio = coerceIn / (width / sticker.aspectRatio * y).coerceIn(0.05f, 1.5f),
                        )
                    }
                }
                return sticker
            }
            2 -> {
                val sticker = p1 as Sticker
                val center = sticker.center
                return sticker.copy(
                    center = NormalizedPoint((center.x + x).coerceIn(0.0f, 1.0f), (center.y + y).coerceIn(0.0f, 1.0f), null, null),
                )
            }
            3 -> {
                val sticker = p1 as Sticker
                val coerceIn = (sticker.width * x).coerceIn(0.05f, 1.5f)
                // Kotlin's % keeps the sign of the dividend, so 350 + 20 gives 10, but 10 - 40
                // gives -30, which the next step turns into 330.
                var rotation = (sticker.rotationDegrees + y) % 360.0f
                if (rotation < 0.0f) {
                    rotation += 360.0f
                }
                return sticker.copy(width = coerceIn, rotationDegrees = rotation)
            }
            else -> {
                return IntOffset(x.roundToInt(), y.roundToInt())
            }
        }
    }
}
