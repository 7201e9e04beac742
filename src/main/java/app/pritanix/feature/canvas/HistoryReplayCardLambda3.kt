/*
 * Produces one list of marks from the replay at the current frame, picked by classId.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.DrawingReplay
import app.pritanix.domain.drawing.Mark

private class HistoryReplayCardLambda3(
  private val `$model`: DrawingReplay,
  private val `$frame`: () -> Number,
  private val classId: Byte,
) : Function0<Any?> {
  public override operator fun invoke(): Any? = when (classId.toInt()) {
    // Each call re-reads $frame and rebuilds the frame. classId 0 returns the completed marks; any
    // other value returns the growing stroke as a single Mark.Ink, or an empty list when there is
    // none.
    0 -> `$model`.frame(`$frame`().toFloat()).completed
    else -> listOfNotNull(`$model`.frame(`$frame`().toFloat()).growing?.let { Mark.Ink(it) })
  }
}
