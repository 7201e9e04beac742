/*
 * Scales, fades and moves one history pager page according to its distance from the current page.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class NoteHistoryPageGraphicsLayer(
    private val fraction: Float,
    private val isCurrent: Boolean,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val page: Int,
    private val onTranslationY: () -> Float,
    private val isHidden: Boolean,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        // The page shrinks and fades linearly with fraction. At fraction 0.5 the scale is 0.93 and
        // alpha is 0.775; at 1 they are 0.86 and 0.55.
        val targetScale = 1f - fraction * 0.14f
        // The animatable's value scales only the current page, on top of the distance scale.
        val edgeMotionScale = if (isCurrent) animatable.value else 1f
        layer.scaleX = targetScale * edgeMotionScale
        layer.scaleY = targetScale * edgeMotionScale
        layer.alpha = 1f - fraction * 0.45f
        if (page == 0) {
            layer.translationY = onTranslationY()
        }
        // This runs after the fade, so hiding page 0 overrides its alpha.
        if (page == 0 && isHidden) {
            layer.alpha = 0f
        }
    }
}
