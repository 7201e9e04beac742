package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Two blocks branched on [mode]. Mode 0 is a graphics-layer block setting translationY to zero
 * while [state] holds null and to the value of [state1] otherwise. Any other mode receives a
 * [Size], scales it by the value of [state1] and stores the result in [state] when it differs.
 *
 * @property mode the block selector.
 * @property state the snapshot read or written by the branch (label text or scaled Size).
 * @property state1 the animated value read by the branch.
 */
class AnimatedLabelLayer(
    private val mode: Byte,
    private val state: MutableState<Any?>,
    private val state1: State<Any?>,
) : (Any?) -> Unit {
    override fun invoke(scope: Any?) {
        when (mode) {
            // A non-null state selects the animated offset. state1 must hold a Number, or the cast
            // throws.
            0.toByte() -> { (scope as GraphicsLayerScope).translationY=if (state.value == null) 0f else (state1.value as Number).toFloat() }
            else -> { val size = scope as Size
                val scale = (state1.value as Number).toFloat()
                val width = size.width * scale
                val height = size.height * scale
                // state must already hold a Size. It is written only when a dimension changes; for
                // example, Size(100, 40) scaled by 0.5 stores Size(50, 20).
                if (((state.value as Size).width != width) || ((state.value as Size).height != height)) state.value=Size(width, height) }
        }
    }
}
