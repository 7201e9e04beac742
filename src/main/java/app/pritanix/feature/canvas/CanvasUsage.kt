package app.pritanix.feature.canvas

import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.domain.analytics.UsageCounter
import app.pritanix.domain.drawing.Tool

/**
 * Per-canvas usage signal, recording which tools are used.
 */
class CanvasUsage(val recorder: UsageRecorderImpl) {
    /** Whether the current visit put any pixels down. */
    var drew: Boolean = false

    /** Clock used to time the visit. */
    val now: () -> Long = System::currentTimeMillis
    /**
     * Read once at construction, so the visit is timed from when this object is created.
     */
    private val openedAt: Long = now()

    /** Count a use of [tool], keyed by the tool's name. */
    fun toolUsed(tool: Tool) {
        // The counter is keyed by the "tool." family plus the tool's name, so each tool is counted
        // separately.
        recorder.count(UsageCounter.family("tool.", tool.name))
    }
}
