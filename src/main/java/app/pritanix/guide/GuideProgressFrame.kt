package app.pritanix.guide

import androidx.compose.runtime.MutableFloatState

/** Sets [t] to the progress through the current 3.6 second cycle, from 0 to 1. */
class GuideProgressFrame(
    private val start: Long,
    private val t: MutableFloatState,
) : (Long) -> Unit {

    override fun invoke(frameTimeNanos: Long) {
        // The remainder wraps every 3600 ms: 5000 ms after start gives 1400, so t is about 0.389.
        val ms = ((frameTimeNanos / 1000000) - start) % 3600L
        t.floatValue = ms / 3600f
    }
}
