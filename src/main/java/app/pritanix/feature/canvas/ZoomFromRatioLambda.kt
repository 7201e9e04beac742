/*
 * Maps clamped 0–1 progress to a geometric zoom from `from` to `to`; for example, 1× to 4× at 0.5
 * gives 2×.
 */
package app.pritanix.feature.canvas

import kotlin.math.pow

internal class ZoomFromRatioLambda(
    private val controls: ViewfinderControls,
    private val from: Float,
    private val to: Float,
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        val p = progress.coerceIn(0f, 1f)
        controls.zoomTo(from * (to / from).pow(p))
    }
}
