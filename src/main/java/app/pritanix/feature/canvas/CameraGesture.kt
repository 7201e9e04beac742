package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp
import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.photo.CameraFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.enums.EnumEntries

/**
 * One gesture on the fan panel's two arcs:
 *   · **Filters arc** — dragging turns the wheel; each passed detent clicks and passes an allowed
 *     filter to the camera. On release the rested filter is passed if allowed; otherwise the
 *     starting filter is restored and the rested one is offered to choose.
 *   · **Zoom arc** — dragging scrubs the zoom within its bounds; a double tap resets to 1×.
 */
internal class CameraGesture(
    private val filterApex: Float,
    private val filters: EnumEntries<CameraFilter>,
    private val wheel: Animatable<Float, AnimationVector1D>,
    private val pitch: Float,
    private val scope: CoroutineScope,
    private val zoomApex: Float,
    private val pxPerZoom: Float,
    private val controls: ViewfinderControls,
    private val on: MutableState<Boolean>,
    private val layout: FanPanelLayout,
    private val indexNow: MutableState<Int>,
    private val turning: MutableState<Boolean>,
    private val feedback: MutableState<Feedback>,
    private val artistNow: MutableState<Boolean>,
    private val pass: MutableState<(CameraFilter) -> Unit>,
    private val choose: MutableState<(CameraFilter) -> Unit>,
    private val zoomOn: MutableState<Boolean>,
    private val ratioNow: MutableState<Float>,
    private val bounds: MutableState<Pair<Float, Float>>,
    private val dragged: MutableState<Float?>,
    private val lastTapAt: ParcelableSnapshotMutableLongState,
) {
    suspend fun AwaitPointerEventScope.handle() {
        // Initial pass with requireUnconsumed off: the panel sees the press before its children,
        // even if already consumed.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        // A touch within 21 dp vertically of an arc counts as on it.
        val slop = 21.dp.toPx()
        // While off, the press is left unconsumed and the gesture ends here.
        if (!on.value) return@handle
        // The filters arc wins when both arcs are within slop.
        if (!nearArc(down, layout, slop, filterApex)) {
            if (nearArc(down, layout, slop, zoomApex) && zoomOn.value) {
                zoomDrag(down)
            }
            return@handle
        }
        // Kept so that releasing on a locked filter can restore it.
        val start = filters[indexNow.value]
        var lastSettled = settledTool(filters.size, wheel.value)
        var accumulated = 0f
        var dragging = false
        while (true) {
            val change =
                awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id }
                    ?: break // pointer gone: whatever passed stays passed
            if (change.changedToUp()) {
                if (dragging) change.consume()
                break
            }
            val dx = change.positionChange().x
            accumulated += dx
            // Nothing turns until horizontal travel passes touch slop, so small wobbles stay a
            // tap.
            if (!dragging && kotlin.math.abs(accumulated) > viewConfiguration.touchSlop) {
                dragging = true
            }
            if (!dragging) continue
            change.consume() // a turn, not a scroll
            turning.value = true
            // Dragging right lowers the wheel value, one filter per pitch px; e.g. pitch 60 and dx
            // 30 turn half a detent.
            val target = wheel.value - dx / pitch
            scope.launch { wheel.snapTo(target) }
            // Detents are judged on target, not wheel.value, since the launched snap may not have
            // run yet.
            val settled = settledTool(filters.size, target)
            if (settled != lastSettled) {
                feedback.value.play(Cue.WHEEL_PASSED) // the little click each name passes
                val tool = filters[settled]
                // Locked filters still click but are not passed; the viewfinder keeps the last
                // allowed one.
                if (
                    ArtistGates.cameraFilterAllowed(tool, artistNow.value)
                ) {
                    pass.value(tool) // the wheel PASSES: the viewfinder turns WHILE it turns
                }
                lastSettled = settled
            }
        }
        // Cleared on every exit from the loop, tap or drag, so WheelSnapEffect may settle the
        // wheel again.
        turning.value = false
        if (!dragging) return@handle // a tap: nothing to commit
        val rested = filters[settledTool(filters.size, wheel.value)]
        val allowed = ArtistGates.cameraFilterAllowed(rested, artistNow.value)
        if (
            allowed
        ) {
            pass.value(rested)
        } else {
            pass.value(start) // back to the starting filter
            choose.value(rested) // offer the locked one
        }
        // Settle the wheel on the filter that now holds.
        scope.launch {
            // The wheel settles on the filter that was passed, not where the finger left it.
            val kept = if (allowed) rested else start
            wheel.animateTo(
                nearestTurn(wheel.value, filters.indexOf(kept), filters.size),
                spring(dampingRatio = 0.85f, stiffness = 500f),
            )
        }
    }

    /** Scrubbing the zoom arc: a drag moves the zoom within its bounds; a double tap resets to 1×. */
    private suspend fun AwaitPointerEventScope.zoomDrag(down: PointerInputChange) {
        var zoom = ratioNow.value
        // Consumed at once, unlike the filters arc, so nothing beneath reacts to this press.
        down.consume() // claimed for the zoom arc
        var accumulated = 0f
        var dragging = false
        try {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // Cancelled: handled like a release, the zoom stays.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                val up = change.changedToUp()
                val dx = change.positionChange().x
                change.consume()
                if (up) break
                accumulated += dx
                if (dragging || kotlin.math.abs(accumulated) > viewConfiguration.touchSlop) {
                    // The first step applies the whole accumulated travel, so the slop distance is
                    // not lost.
                    val step = if (dragging) dx else accumulated
                    // Dragging right zooms out: e.g. pxPerZoom 100 and dx 50 subtract 0.5, then
                    // clamp to bounds.
                    zoom = (zoom - step / pxPerZoom).coerceIn(bounds.value.first, bounds.value.second)
                    dragged.value = zoom
                    controls.zoomTo(zoom)
                    dragging = true
                }
            }
            if (dragging) { // a scrub settles where it was left
            } else if (down.uptimeMillis - lastTapAt.longValue <= viewConfiguration.doubleTapTimeoutMillis) {
                // 1× is clamped too, so a range without 1 resets to its nearest end.
                controls.zoomTo(1f.coerceIn(bounds.value.first, bounds.value.second)) // double-tap resets
                // Half of Long.MIN_VALUE keeps the subtraction from overflowing while staying far
                // beyond any timeout.
                lastTapAt.longValue = Long.MIN_VALUE / 2 // a third tap starts fresh
            } else {
                lastTapAt.longValue = down.uptimeMillis
            } // the first tap can still be half of a double
        } finally {
            // Runs on cancellation too, not only on release.
            dragged.value = null // never leaves the live read stranded mid-scrub
        }
    }

    /**
     * Vertical distance only: from the touch to the arc at the touch's own x.
     */
    private fun nearArc(
        change: PointerInputChange,
        layout: FanPanelLayout,
        slop: Float,
        pivot: Float,
    ): Boolean = kotlin.math.abs(change.position.y - layout.geometry.y(pivot, change.position.x)) <= slop
}
