/*
 * Scales a single child down so its height fits a given pixel height. It finds a scale from the
 * child's minimum intrinsic height, then measures the child wider by the inverse of that scale. It
 * then draws the child shrunk from the top-left corner.
 */
package app.pritanix.feature.invitations

import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.roundToInt

/** Shrinks the form so that it fits into [maxHeightPx]: the content is measured
 *  1 / scale times wider and drawn at that scale, which never goes below [minScale].
 */
internal class OnboardingMeasurePolicy(
    val maxHeightPx: Int,
    val minScale: Float,
) : Function3<MeasureScope, Measurable, Constraints, MeasureResult> {
    override fun invoke(
        scope: MeasureScope,
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        val maxWidth = constraints.maxWidth
        var scale = 1.0f
        var pass = 0
        // At most 12 passes. For example, limit 1200 with intrinsic height 1500 gives 0.8, and the
        // next pass rechecks at the wider width; the loop stops on a fit or at minScale.
        while (pass < 12) {
            val intrinsicHeight =
                measurable.minIntrinsicHeight((maxWidth / scale).roundToInt()).toFloat()
            if (intrinsicHeight * scale <= maxHeightPx || scale <= minScale) {
                break
            }
            var next = maxHeightPx / intrinsicHeight
            // Forces each pass to lower the scale by at least 0.005, so the loop always moves.
            if (next > scale - 0.005f) {
                next = scale - 0.005f
            }
            scale = next
            if (scale < minScale) {
                scale = minScale
            }
            pass++
        }
        val placeable =
            measurable.measure(
                Constraints(
                    minWidth = (maxWidth / scale).roundToInt(),
                    maxWidth = (maxWidth / scale).roundToInt(),
                    minHeight = (maxHeightPx / scale).roundToInt(),
                ),
            )
        val scaledHeight = (placeable.height * scale).roundToInt()
        // Reports the scaled height, e.g. 1500 × 0.8 = 1200, at the original width.
        return scope.layout(maxWidth, scaledHeight, emptyMap()) {
            placeable.placeWithLayer(0, 0) {
                scaleX = scale
                scaleY = scale
                transformOrigin = TransformOrigin(0f, 0f)
            }
        }
    }
}
