package app.pritanix.feature.canvas

import android.view.Choreographer

import androidx.compose.ui.unit.IntSize

/**
 * Reports the surface key and size on the next display frame.
 */
class DrawingSurfaceFrameCallback(
    private val onFrame: (String, IntSize) -> Unit,
    private val key: String,
    private val size: IntSize,
) : Choreographer.FrameCallback {
    /**
     * frameTimeNanos is ignored; the key and size reported are the ones captured when the callback
     * was built.
     */
    override fun doFrame(frameTimeNanos: Long) {
        onFrame(key, size)
    }
}
