package app.pritanix.feature.canvas

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUp
import kotlin.math.atan2
import kotlin.math.hypot

// Turn handle: each pointer move reports the ratio of the pointer's distances
// from the item's centre and the angle swept about it since the last move.
// Moves too close to the centre are ignored.
private suspend fun AwaitPointerEventScope.trackTurn(
    onGestureEnd: () -> Unit,
    handleAt: MutableState<Offset>,
    centreNow: MutableState<Offset>,
    transform: MutableState<(Float, Float) -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    // handleAt is re-read on every move, so both points stay in content space while the handle
    // moves.
    var prevContent = handleAt.value + down.position
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id }
        if (change == null || change.changedToUp()) {
            change?.consume()
            break
        }
        val curContent = handleAt.value + change.position
        val centre = centreNow.value
        val prevDist = hypot(
            (prevContent.x - centre.x).toDouble(),
            (prevContent.y - centre.y).toDouble(),
        ).toFloat()
        val curDist = hypot(
            (curContent.x - centre.x).toDouble(),
            (curContent.y - centre.y).toDouble(),
        ).toFloat()
        val deadZonePx = 8f
        // The dead zone also keeps prevDist away from zero before dividing. Example: relative to
        // the centre, moving from (10, 0) to (0, 20) gives scale 2 and +90 degrees.
        if (prevDist >= deadZonePx && curDist >= deadZonePx) {
            val prevAngle = atan2(prevContent.y - centre.y, prevContent.x - centre.x)
            val curAngle = atan2(curContent.y - centre.y, curContent.x - centre.x)
            // Example: going from 170 to -170 degrees gives -340, which is normalised to +20.
            var deltaDeg = Math.toDegrees((curAngle - prevAngle).toDouble()).toFloat()
            // Normalize for crossing the atan2 discontinuity at +-180 deg.
            if (deltaDeg > 180f) deltaDeg -= 360f
            else if (deltaDeg < -180f) deltaDeg += 360f
            // A pure function of the angle delta and the offset-length ratio.
            val scaleFactor = curDist / prevDist
            transform.value(scaleFactor, deltaDeg)
        }
        change.consume()
        // Updated even inside the dead zone, so the next delta starts from here.
        prevContent = curContent
    }
    onGestureEnd()
}
